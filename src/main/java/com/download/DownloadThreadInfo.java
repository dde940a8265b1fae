package com.download;

/**
 * Sub-thread download info, it is necessary for save breakpoint download.
 */
public class DownloadThreadInfo {

	// current thread state
	/** current thread task has error while downloading. */
	protected final static int STATE_ERROR = -1;
	
	/** current thread task is within downloading. */
	protected final static int STATE_DOWNLOADING = 0;
	
	/** current thread task is complete. */
	protected final static int STATE_COMPLETE = 1;
	
	/** thread download target file url, sub-thread of download need it to get thread specify file content. */
	private String url;
	
	/** get file content start position, absolute position of file.*/
	private long startPos;
	
	/** get file content end position, absolute position of file.*/
	private long endPos;
	
	/** already complete size of current sub-thread, relative position of given range. current absolute position is completeSize +startPos.*/
	private long completeSize;
	
	/** current thread flag. begin from zero. */
	private int threadId;
	
	/** current thread task state, [-1|0|1]. */
	private int state;

	/**
	 * constructor for a download thread info.
	 */
	protected DownloadThreadInfo(int threadId, long startPos, long endPos, long completeSize, String url){
		// state is not set, so it starts at 0, STATE_DOWNLOADING.
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = completeSize;
		this.url = url;
	}

	// simple getter and setter
	protected int getThreadId() {
		return threadId;
	}

	protected void setState(int state) {
		this.state = state;
	}

	protected void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}

	protected long getStartPos() {
		return startPos;
	}

	/**
	 * Inclusive; the last range of a file ends at fileLength - 1.
	 */
	protected long getEndPos() {
		return endPos;
	}

	/**
	 * Relative to startPos; the next byte to fetch is startPos + completeSize.
	 */
	protected long getCompleteSize() {
		return completeSize;
	}

	protected String getUrl() {
		return url;
	}
	
	protected int getState(){
		return state;
	}
}
