package com.talbetra.net;

import java.util.Map;

/**
 * String and file parts are supplied separately. E is the file type that addFileUpload accepts.
 */
public interface MultiPartRequest<E>
{
	/**
	 * 
	 * Method to allow us to get the String uploads to put into the multipart.
	 */
	public Map<String, String> getStringUploads();

	/**
	 * 
	 * Provides the file uploads which we will upload in the multipart
	 */
	public Map<String, ?> getFileUploads();

	/**
	 * 
	 * Called to add a file upload to this MultiPartRequest
	 */
	public void addFileUpload(String param, E file);

	/**
	 * 
	 * Called to add a String upload to this MultiPartRequest
	 */
	public void addStringUpload(String param, String content);

}
