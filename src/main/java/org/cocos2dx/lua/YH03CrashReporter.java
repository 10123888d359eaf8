/*
 * Uploads native and Java crash dumps found in the external files "crash_log" directory. doWork
 * replaces any running upload thread. The new thread queues up to ten dump paths, then for each
 * one checks its size and its companion suffix file, gzips the dump and posts it as multipart form
 * data with the report fields. Both files are deleted after an HTTP 200, or at once when the dump
 * is too large or either file is missing. stopWork interrupts the thread, which ends it while it
 * waits on the queue.
 */
package org.cocos2dx.lua;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 用于处理crash日志上传
 */
public class YH03CrashReporter {
	//crash日志的后缀名
	public static final String crash_suffix = ".yh03_dump_file";
	//允许的crash最大大小,2M
	private static final int dump_file_size_limit = 2097152;
	/**
	 * Form part name for native dumps. Java crash dumps use java_crash_key instead.
	 */
	private static final String crashdump_key = "upload_file_minidump";
	private static final String java_crash_key = "java_crash_dump";
	/**
	 * Holds dump path prefixes. A prefix is the dump file path itself, and prefix + crash_suffix
	 * is its companion file.
	 */
	private static LinkedBlockingQueue<String> crashObjectBlockingQueue = new LinkedBlockingQueue<String>();
	private static Thread uploadThread = null;			// 用于存储上传线程
	
	/**如果需要将crash存储在其他路径的话,需要重新实现读取路径*/
	public static File getCrashDataDirFile()
	{
		// Creates the directory if needed. Any failure is ignored and the File is returned anyway.
		String extFileDir = Cocos2dxHelper.getAndroidExternalFilesDir();
		File _file = new File(new File(extFileDir), "crash_log");
		try {
			_file.mkdirs();
		} catch (Exception e) {
			
		}
		return _file;
	}
	
	/**
	 * Gzips the whole array in memory. Closing the GZIP stream writes its trailer before the bytes
	 * are read back, and any error is rethrown unchecked.
	 */
	public static byte[] compress(byte[] data) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gos = new GZIPOutputStream(bos);
			gos.write(data);
			gos.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return bos.toByteArray();
	}
	
	@SuppressWarnings("resource")
	static void doWork()
	{
		// Interrupts and clears any earlier upload thread before a new one is created, so one call
		// leaves a single current thread.
		stopWork();
		
		uploadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (crashObjectBlockingQueue) {
					readCrashData();
					// The condition reads the static field, so after stopWork sets it to null the
					// loop ends once the current item is done.
					for ( ; uploadThread != null && !uploadThread.isInterrupted(); ) {
						try {
							// Blocks until a prefix is queued. An interrupt here raises
							// InterruptedException, which ends the thread.
							String crashObjectStringPrefix = crashObjectBlockingQueue.take();
							File crashFile = new File(crashObjectStringPrefix);
							File crashKeyFile = new File(crashObjectStringPrefix+crash_suffix);
							// Dumps over 2 MB (2097152 bytes) are dropped with their companion
							// file and never uploaded.
							if (crashFile.length() > dump_file_size_limit) {
								try {
									crashFile.delete();
								} catch (Exception e) {
									
								}
								try {
									crashKeyFile.delete();
								} catch (Exception e) {
									
								}
								continue;
							}
							if (!crashKeyFile.exists() || !crashFile.exists()) {
								try {
									crashFile.delete();
								} catch (Exception e) {
									
								}
								try {
									crashKeyFile.delete();
								} catch (Exception e) {
									
								}
								continue;
							}
							/**<-- 格式化并且获得崩溃的时间 -->*/
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// The crash time is the dump file's last-modified time, formatted to
							// the second.
							String crashTimeStamp = sdf.format(new Date(crashFile.lastModified()));
							byte[] compressedCrashDataList = null;
							byte[] crashDataList = new byte[(int)crashFile.length()];

							DataInputStream dataInSm = new DataInputStream(new FileInputStream(crashFile));
							dataInSm.readFully(crashDataList);
							dataInSm.close();
							
							compressedCrashDataList = compress(crashDataList);
							
							HttpClient httpClient = new DefaultHttpClient();
							// post header
							HttpPost httpPost = new HttpPost(LuaErrorReporter.uploadUrlString);
							MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
							// Every entry of the report map becomes a UTF-8 text part, with
							// OccurDateTime added for this dump.
							HashMap<String, String> reportDictionary = LuaErrorReporter.getReportDict();
							reportDictionary.put("OccurDateTime", crashTimeStamp);
							
							YH03DataUpload.client_exception(true, crashTimeStamp);
							
							/**<-- 注入分析信息列表到复杂表单 -->*/
							for (String key : reportDictionary.keySet()) {
								StringBody body = new StringBody(reportDictionary.get(key), Charset.forName("UTF-8"));
								multipartEntity.addPart(key, body);
							}
							
							/**<-- 注入Crash二进制文件到multipartEntity -->*/
							if (crashFile.getPath().endsWith(YH03JavaCrashHandler.javaCrashExtention)) {
								ByteArrayBody crashBody =new ByteArrayBody(compressedCrashDataList, "");
								multipartEntity.addPart(java_crash_key, crashBody);
							}else{
								ByteArrayBody crashBody = new ByteArrayBody(compressedCrashDataList, "");
								multipartEntity.addPart(crashdump_key, crashBody);
							}
							/**<-- 网络请求开始 -->*/
							httpPost.setEntity(multipartEntity);
							HttpResponse response = httpClient.execute(httpPost);
							HttpEntity res = response.getEntity();
							// Files are deleted only after a 200 response. On any other status or
							// an exception they stay on disk and are picked up again by a later
							// readCrashData.
							if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								crashFile.delete();
								crashKeyFile.delete();
							}
							if (res != null) {
								// Reads the response body through to its end.
								EntityUtils.toString(res);
							}
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		uploadThread.start();
	}
	
	/**
	 * Queues at most 10 companion files in listing order, passing each one's prefix with the
	 * suffix removed. Other files do not count toward the limit, and any error stops the scan
	 * silently.
	 */
	static void readCrashData()
	{
		try {
			File crashFileList[] = YH03CrashReporter.getCrashDataDirFile().listFiles();
			// 读取取最多10个文件
			final int CRASH_READ_LIMIT = 10;
			int previouslyFileCounter = 0;
			for (File crashFile:crashFileList) {
				if (crashFile.isDirectory()) {
					continue;
				}
				String crashFilePath = crashFile.getCanonicalPath();
				if(crashFilePath.endsWith(crash_suffix)) {
					String crashObjectStringPrefix = crashFilePath.substring(0, crashFilePath.length()-crash_suffix.length());
					crashObjectBlockingQueue.put(crashObjectStringPrefix);
					previouslyFileCounter ++;
				}
				if(previouslyFileCounter >= CRASH_READ_LIMIT){
					break;
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Clearing the field also makes the running loop's null check fail, so the old thread stops
	 * even if it was not blocked in take.
	 */
	static void stopWork()
	{
		if (uploadThread != null) {
			uploadThread.interrupt();
			uploadThread = null;
		}
	}
}
