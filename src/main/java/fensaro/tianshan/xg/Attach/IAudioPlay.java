/*
 * Declares a single callback, OnPlayVoice, that receives a file name.
 */
package fensaro.tianshan.xg.Attach;

public interface IAudioPlay {
	public void OnPlayVoice(String filename);
}
