/*
 * Checks which of a MultiResolutionImageUri's URIs is picked for a screen density.
 */
package nl.zenberel.festivalapp;

import nl.zenberel.festivalapp.models.MultiResolutionImageUri;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MultiResolutionImageUriTest
{
	@Test
	public void aListedDensityTakesItsOwnSlotOrTheFirstUriWhenItsSlotIsEmpty()
	{
		MultiResolutionImageUri uri = new MultiResolutionImageUri("l.png", "m.png", "h.png");
		// 160 takes the second slot, m.png; 320's slot is empty, so the first non-null URI is
		// used, as it is for the unlisted 213.
		assertEquals("m.png", uri.getImageForResolution(160));
		assertEquals("l.png", uri.getImageForResolution(320));
	}

	@Test
	public void anUnlistedDensityTakesTheFirstUriAndNoneGivesNull()
	{
		assertEquals("m.png", new MultiResolutionImageUri(null, "m.png").getImageForResolution(213));
		assertNull(new MultiResolutionImageUri(null).getImageForResolution(213));
	}
}
