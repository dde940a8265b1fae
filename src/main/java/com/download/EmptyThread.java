/*
 * A thread that keeps a manager reference and does nothing when run.
 */
package com.download;

class EmptyThread extends Thread {
	
	final DownloadManager manager;
	
	EmptyThread(DownloadManager manager){
		this.manager = manager;
	}
	
	@Override
	public void run() {
	}
}
