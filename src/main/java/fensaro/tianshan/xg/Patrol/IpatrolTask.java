/*
 * Callback that PatrolTaskAdapter fires with the tapped row's position when a listener is set.
 */
package fensaro.tianshan.xg.Patrol;

public interface IpatrolTask {
	void ItemClicked(int position);
}
