/*
 * Single callback invoked on each tick of a timer.
 */
package nl.zenberel.festivalapp.interfaces;

public interface ITimerListener {
	void timerTickHandler();
}
