/*
 * Declares one callback, OnCancelEnd, that takes an int result code.
 */
package fensaro.tianshan.xg.Attach;

public interface ITaskCancel {
	public void OnCancelEnd(int ret);
}
