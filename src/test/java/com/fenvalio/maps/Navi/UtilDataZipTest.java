/*
 * Checks that UtilDataZip.unZip returns the exact bytes that were gzip-compressed, and null for
 * null input.
 */
package com.fenvalio.maps.Navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class UtilDataZipTest {

	@Test
	public void unZipGivesTheRouteDataBackAndNullForNone() throws Exception {
		byte[] route = "<route><item>116.39,39.90</item></route>".getBytes("UTF-8");
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(zipped);
		out.write(route);
		// Closing the stream writes the gzip trailer; without it toByteArray would hold an
		// incomplete stream.
		out.close();

		UtilDataZip dataZip = new UtilDataZip();
		assertArrayEquals(route, dataZip.unZip(zipped.toByteArray()));
		assertNull(dataZip.unZip(null));
	}
}
