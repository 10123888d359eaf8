/*
 * Holds numeric codes for update-download failures and two logging methods. The methods only log
 * the message, plus the stack trace when an exception is given, and leave the passed
 * DownloadUpdatePackage unread.
 */
package org.cocos2dx.lua;

import android.util.Log;

public class DownloadExceptionHandler {
	
	/**
	 * Codes 1 through 26 are public, non-final instance fields, so each handler instance carries
	 * its own modifiable copies.
	 */
	public int connectTimeout 		= 1; // 请求连接超时
	public int sFileFormError 		= 2; // SVN文件格式有问题
	public int sFileError			= 3; // SVN文件有问题
	public int sNoFileError			= 4; // 服务器不存在svn文件
	public int sFileIoError			= 5; // SVN文件读写问题
	public int cDirFileError		= 6; // 缓存目录下SVN文件格式有问题
	public int cDirFileIoError		= 7; // 缓存目录下SVN文件读写问题
	public int cApkFileError		= 8; // 缓存目录里apk文件的SVN文件格式有问题
	public int cApkFileIoError		= 9; // 缓存目录里apk文件的SVN文件读写问题
	
	public int sCompareError		= 10; // 服务器SVN版本比较异常
	public int cCompareError		= 11; // CDN和缓存SVN版本比较异常
	
	public int dlListFormError		= 12; // 需要热更新文件列表读写问题
	public int dlListNetError		= 13; // 需要热更新文件列表读写问题, 未开启网络权限, Android6.0抛出
	
	public int mMD5FormError		= 14; // md5文件格式有问题
	public int copyFileError		= 15; // 拷贝文件
	
	public int wMD5FormError		= 16; // 缓存目录里md5文件格式有问题
	public int wMD5FileIoError		= 17; // 写缓存md5文件出问题
	
	///////////////////////////////////////////////////// 资源下载异常 /////////////////////////////////////////////////
	
	public int dlFileNoFileError	= 18; // 服务器HTTP: 404, 服务器目录下不存在
	public int dlFileError			= 19; // 服务器HTTP连接中断
	public int dlFileIoError		= 20; // 下载到SD卡指定文件读写异常
	
	public int gLInfoFormError		= 21; // 游戏更新资源列表文件头读取异常
	
	public int copyMD5FileError		= 22; // 从中间目录拷贝md5文件到游戏目录拷贝md5文件时发生异常
	public int hasDlFailFileError 	= 23; // 本次下载没有失败文件但有读写异常，提示更新失败
	
	public int notEnoughSpace		= 24; // 存储空间不足
	public int dlLibError			= 25; // 下载libcocos2dlua.so错误
	public int mLibMD5FileError			= 26; // md5LibCocos文件读写问题
	
	/**
	 * Logs content under the tag "ltn log", then prints e's stack trace; aError is not used.
	 */
	public void catchException(String content, Exception e, DownloadUpdatePackage aError) {
		Log.i("ltn log", content);
		e.printStackTrace();
	}
	
	/**
	 * Overload for failures without an exception; it only logs content.
	 */
	public void catchException(String content, DownloadUpdatePackage aError) {
		Log.i("ltn log", content);
	}
}
