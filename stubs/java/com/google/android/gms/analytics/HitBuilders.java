// Stand-in for the Google Analytics hit builders: each builds a plain map of the hit's fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	private static class HitBuilder
	{
		protected final Map<String, String> fields = new HashMap<String, String>();

		HitBuilder(String type)
		{
			// Keys are plain names such as "type"; the real builders use Measurement Protocol keys
			// such as "&t".
			fields.put("type", type);
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(fields);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder
	{
		public ScreenViewBuilder()
		{
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder
	{
		public EventBuilder()
		{
			super("event");
		}

		public EventBuilder setCategory(String category)
		{
			fields.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			fields.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label)
		{
			fields.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value)
		{
			fields.put("value", Long.toString(value));
			return this;
		}
	}

	public static class ExceptionBuilder extends HitBuilder
	{
		public ExceptionBuilder()
		{
			super("exception");
		}

		public ExceptionBuilder setDescription(String description)
		{
			fields.put("description", description);
			return this;
		}
	}
}
