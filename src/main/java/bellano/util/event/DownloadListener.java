package bellano.util.event;

import java.net.URL;

/**
 * Interface to deal with a download event.
 */
public interface DownloadListener {


	/**
	 * Called when a download process has started.
	 */
	public void onStart();


	/**
	 * Indicates a download progress.
	 * @param 	url			element to download
	 * @param 	bytesRead	current position (i.e. 300 bytes)
	 */
	public void onProgress(URL url, int bytesRead);


	/**
	 * Indicates the end of the progress.
	 */
	public void onFinish(int bytesRead);

}
