/*
 * Callbacks a download reports to: progress with a file path, then success.
 */
package com.w;

public interface DownInterfaces {
	
	public void progress(int lengthofread,String filePath);
	
	public void downSuccess();

}
