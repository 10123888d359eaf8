/*
 * Utility routines for the Lua host: an uppercase hex MD5 of a file, reading a stream fully into
 * memory, preparing and extracting to a single target file, recursive directory copy and delete,
 * human-readable sizes, and a reversible byte transform for manifests. The encode and decode
 * methods are exact inverses, so a manifest written by encodeManifest is restored in memory by
 * decodeManifest. Every method is static and shares no state.
 */
package org.cocos2dx.lua;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ToolUtile {
/**
 * Memory-maps the whole file read-only and hashes it in one update call, so no read loop is
 * needed. Each failure is printed and then rethrown to the caller. The stream is closed in finally
 * even on failure.
 */
public static String getMD5ByFile(File file) throws FileNotFoundException,IOException,NoSuchAlgorithmException{
    String value = null; 
    FileInputStream in = null; 
    char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    
    try {
        in = new FileInputStream(file); 

        // Maps from offset 0 to file.length(), so the digest covers the file exactly as large as
        // it is at this moment.
        MappedByteBuffer byteBufferTmp = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length()); 
        MessageDigest md5 = MessageDigest.getInstance("MD5"); 
        md5.update(byteBufferTmp); 
        byte[] bytes = md5.digest();
        int j = bytes.length;
        char str[] = new char[j * 2]; 
        int k = 0;
          for (int i = 0; i < j; i++) {
              byte byte0 = bytes[i];
              // The byte is sign-extended to int, so the mask keeps only the high nibble. For 0xAB
              // (-85): 0xFFFFFFAB >>> 4 is 0x0FFFFFFA, and & 0xf gives 0xA, so 'A' is written,
              // then 'B' from the low nibble. A 16-byte MD5 digest gives 32 characters.
              str[k++] = hexDigits[byte0 >>> 4 & 0xf];
              str[k++] = hexDigits[byte0 & 0xf];
          }
          value = new String(str); 
    } catch (FileNotFoundException e) {
        e.printStackTrace();
        throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw e;
        }finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        return value; 
    }
/**
 * Copies in 1 KB chunks until read returns -1 and returns all bytes seen. The input stream is left
 * open for the caller to close.
 */
public static byte[] readStream(InputStream inStream) throws IOException {
    ByteArrayOutputStream outStream = null;
    byte[] buffer = new byte[1024];
    int len = -1;
    try {
        outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
    } catch (IOException e) {
        e.printStackTrace();
        throw e;
    } finally {
        // Closing a ByteArrayOutputStream keeps its buffer, so toByteArray below still returns the
        // collected data.
        outStream.close();
    }
    byte[] data = outStream.toByteArray();
    return data;
}
/**
 * Creates any missing parent directories, then creates the file fresh, deleting an existing one
 * first. The finally block deletes the file again, so on return only the parent directories are
 * left and the returned File names a path that does not exist.
 */
public static File createDirectoryAndFile(String strFilePath) throws IOException{
    File file = null;
    try {
        file = new File(strFilePath);
        File fileParent = file.getParentFile();  
        if(!fileParent.exists()){  
            fileParent.mkdirs();  
        }  
        if(!file.exists()){
            file.createNewFile();  
        }else{
            file.delete();
            file.createNewFile();
        }
    } catch (IOException e) {
        e.printStackTrace();
        throw e;
    }finally{
        file.delete();
    }
    return file;
}
/**
 * Opens the zip, prepares the target path with createDirectoryAndFile, then streams entries into
 * that one file.
 */
public static File unzipFile(String strZipFile, String newPath) throws Exception { 
    ZipInputStream inZip = new ZipInputStream(new FileInputStream(strZipFile)); 
    //创建目录
    File file = ToolUtile.createDirectoryAndFile(newPath);
    ZipEntry zipEntry; 

    FileOutputStream outStream = null;
    
    while((zipEntry = inZip.getNextEntry()) != null){ 
        if(zipEntry.isDirectory()) { 
           //目录不处理
        }else { 
           // Each non-directory entry opens a new stream on the same file, truncating it. The file
           // therefore ends with the bytes of the last file entry in the archive.
           outStream = new FileOutputStream(file);
           int len = -1;  
            byte[] buffer = new byte[1024];
            while ((len = inZip.read(buffer)) != -1) {  
                outStream.write(buffer, 0, len);  
                outStream.flush();  
            }
            outStream.close();
        }
    }
    inZip.close(); 
    return file; 
}
public static void deleteFile(File fileDelete){
    if(fileDelete.exists()){
        fileDelete.delete();
    }
}
/**
 * Does nothing if the source does not exist. Otherwise it creates the target directory tree,
 * copies plain files by name and recurses into subdirectories, building both the source and target
 * child paths from the same entry name.
 */
public static void copyDirectoryAndFile(String pathSource, String pathTarget) throws IOException {  
     //源文件夹  
    File source=new File(pathSource);  
    //如果文件存在  
    if(source.exists()){  
        //目标文件夹  
        File target=new File(pathTarget);  
        //判断目标文件夹是否存在  
        if(!target.exists()){  
            //新建目标文件夹  
            target.mkdirs();  
        }
        //目标新文件  
        File targetFile;  
        // Entries that are neither files nor directories are skipped by both checks below.
        File sourceFiles[]=source.listFiles();  
        //循环判断是否并复制文件文件  
        for(int i=0;i<sourceFiles.length;i++){  
            if(sourceFiles[i].isFile()){  
            //创建目标文件
            targetFile=new File(new File(pathTarget).getAbsoluteFile()+File.separator+sourceFiles[i].getName());  
            //复制文件  
                copyFile(sourceFiles[i],targetFile);  
            }  
            //递归，继续复制  
            if(sourceFiles[i].isDirectory()){  
                // Recursion goes by path strings, so the nested call creates the matching target
                // subdirectory itself before copying into it.
                copyDirectoryAndFile(pathSource+File.separator+sourceFiles[i].getName(),pathTarget+File.separator+sourceFiles[i].getName());  
            }  
        }
      }    
}  

/**
 * Copies byte-for-byte through 5 KB buffered reads, and creates or truncates the target. The
 * buffered wrappers are closed before the raw streams in finally, so data is flushed even when
 * copying throws.
 */
public static void copyFile(File sourceFile, File targetFile) throws IOException {    
    //新建文件输入流并对它进行缓冲  
    FileInputStream input = null;
    BufferedInputStream inBuff =null;  
    // 新建文件输出流并对它进行缓冲  
    FileOutputStream output =null; 
    BufferedOutputStream outBuff=null;
    try {
        input = new FileInputStream(sourceFile);
        inBuff=new BufferedInputStream(input);  
        output = new FileOutputStream(targetFile);
        outBuff=new BufferedOutputStream(output);  
        //缓冲数组  
        byte[] b = new byte[1024 * 5];  
        int len ;  
        while ((len =inBuff.read(b)) != -1) {  
          outBuff.write(b, 0, len);  
        }
        //刷新此缓冲的输出流  
        outBuff.flush();
    }finally{
        //关闭流 
        if (inBuff != null) {
            inBuff.close();  
        }
        if (outBuff != null) {
            outBuff.close();  
        }
        if (input != null) {
            input.close();  
        }
        if (output != null) {
            output.close();
        }
    }
}
/**
 * Reads path1 fully, transforms each byte and writes the result to path2.
 */
public static void encodeManifest(String path1, String path2) throws IOException{
    File file1 = new File(path1);
    File file2 = new File(path2);
    
    FileInputStream fis = new FileInputStream(file1);
    FileOutputStream fos = new FileOutputStream(file2);
    
    // The transform is b -> ~b + 'B' (66), kept to 8 bits by the byte cast. For 0x00: ~0 is -1,
    // and -1 + 66 gives 65.
    byte[] buffer = readStream(fis);
    int length = buffer.length;
    for(int i=0;i<length;i++){
        // 位取反后加上 'B'
        buffer[i] =  (byte)(~buffer[i]+'B');
    }
    
    fos.write(buffer);
    fis.close();
    fos.close();
}
/**
 * Undoes encodeManifest in place. It first subtracts 'B' and then inverts the bits, which is the
 * reverse of the encode order. For 65: 65 - 66 is -1, and ~(-1) gives 0, the original byte.
 */
public static void decodeManifest(byte data[])
{
	final int len = data.length;
	int i = 0;
	for(i=0;i<len;i++){
		data[i] = (byte)(data[i]-'B');					// 减去 'B'
		data[i] = (byte)~data[i];						// 位取反		
	}
}
/**
 * Returns true when the two strings are equal ignoring case, so hex digests in either letter case
 * match. A null argument throws.
 */
public static boolean compareMD5(String a,String b)
{
	final String ua = a.toUpperCase();
    final String ub = b.toUpperCase();
    if(0 == ua.compareToIgnoreCase(ub)){
    	return true;
    }
    return false;
}
/**
 * Picks the largest unit below which size falls, using powers of 1024, and formats with two forced
 * decimals. For example, 1536 gives 1536/1024 = 1.5 and is shown as "1.50K".
 */
public static String formatFileSize(long size){
    // The "#.00" pattern always prints two decimal digits and drops a leading zero, so values
    // below 1 start with the point.
    DecimalFormat df=new DecimalFormat("#.00");
    String fileSizeString = "";
    if(size < 1024) {
        fileSizeString = df.format((double)size) + "B";
    }else if(size < 1048576){
        fileSizeString = df.format((double)size/1024) + "K";
    }else if(size < 1073741824){
        fileSizeString = df.format((double)size/1048576) + "M";
    }else{
        fileSizeString = df.format((double)size/1073741824) + "G";
    }
    return fileSizeString;
} 
/**
 * Deletes depth-first: nested directories are emptied before the directory itself is removed. It
 * does nothing for null or a non-directory.
 */
public static void deleteTmpDir(File f) {
	//删除指定路径下的所有文件及该文件夹
	if (f != null && f.isDirectory()) {
		// Files are deleted one by one because File.delete on a directory only succeeds once that
		// directory is empty.
		for(File f1 : f.listFiles()){
			if(f1.isDirectory())
				deleteTmpDir(f1);
			else
				f1.delete();
		}
		f.delete();
	}
}
}
