package org.cocos2dx.lua;

import org.apache.http.HttpResponse;

/**
 * Implementations are called on a worker thread, not the posting thread.
 */
public interface YH03HttpClientDelegate {
	// Called with the last response (possibly null) once a post has failed all its retries.
	public void postResult(YH03HttpClient.PostObject po, HttpResponse response);
}
