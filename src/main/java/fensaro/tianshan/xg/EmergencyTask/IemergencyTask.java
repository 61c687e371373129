/*
 * Callback that EmergencyTaskCompletedAdapter fires with the tapped row's position.
 */
package fensaro.tianshan.xg.EmergencyTask;

public interface IemergencyTask {
	void ItemClicked(int index);
}
