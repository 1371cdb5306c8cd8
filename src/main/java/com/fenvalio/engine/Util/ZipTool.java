/*
 * Gzip helpers that copy one stream into another through a 10240-byte buffer, compressing in
 * ZipData and decompressing in UnZipData. Both report success as a boolean instead of throwing.
 */
package com.fenvalio.engine.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipTool {

	static final int iBufSize = 10240;

	public static boolean ZipData(InputStream srcStream, OutputStream outStream) {
		boolean bResult = false;
		GZIPOutputStream out = null;
		try { // 使用缓存读取的方法将数据拷入压缩流中
			out = new GZIPOutputStream(outStream);
			byte readBuf[] = new byte[iBufSize];
			int iSize = 0;
			while ((iSize = srcStream.read(readBuf)) != -1) {
				out.write(readBuf, 0, iSize);
			}
			if(out !=null)
			{
				// Closing the gzip stream writes its trailer and also closes outStream. The source
				// stream is left open.
				out.close();
			}
			bResult = true;
		} catch (Exception e) {
			bResult = false;
			if (out != null) {
				try {
					out.close();
				} catch (Exception e2) {
				}
			}
		}
		return bResult;
	}

	public static boolean UnZipData(InputStream srcZipStream,
			OutputStream dataStream) {
		boolean bResult = false;
	
		GZIPInputStream in = null;
		try {
			in = new GZIPInputStream(srcZipStream);
			byte[] readBuf = new byte[iBufSize];
			int iSize = 0;

			// Reads to the end of the gzip data. A corrupt or truncated stream throws, and the
			// method returns false.
			while ((iSize = in.read(readBuf)) != -1) {
				dataStream.write(readBuf, 0, iSize);
			}
			if (dataStream != null) {
				// dataStream is closed only on success. The finally block closes the gzip stream,
				// which also closes srcZipStream.
				dataStream.close();
			}
			bResult = true;
		} catch (Exception e) {
			
			bResult = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return bResult;
	}

}
