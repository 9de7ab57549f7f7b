/*
 * Builds a 64-sector disk image before each test and then sends text commands through send,
 * inherited from AppTestBase; each reply is a string. The tests check disk and partition geometry
 * first, then carving searches over sector ranges. The search helper uses a fixed order: it
 * selects the disk, sets the range, enables the file types, starts the search, and then polls the
 * status until it reads "4".
 */
package com.pelvimex.mobilemanager;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * The recovery engine's commands on the disk image that ANDROIDJNIDR_DISK names (the build points
 * it at target/disk.img): 64 zero sectors with a 700-byte JPEG at sector 10 and a PNG at sector 20.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryEngineTest extends AppTestBase
{
	/**
	 * 36 bytes: the 8-byte signature, a 20-byte gap, the 4-byte "IEND" type and its 4 CRC bytes,
	 * so the PNG ends right after the CRC.
	 */
	private static final int PNG_SIZE = 8 + 20 + 4 + 4;
	/**
	 * The environment variable must be set, because new File(null) throws and every test would
	 * fail.
	 */
	private final File image = new File(System.getenv("ANDROIDJNIDR_DISK"));

	@Before
	public void writeImage() throws Exception {
		// 64 * 512 = 32768 zero bytes, which is the disk and partition size asserted below.
		ByteBuffer disk = ByteBuffer.allocate(64 * 512);
		disk.position(10 * 512);
		disk.put(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0 });
		// EOI lands at offsets 698 and 699, so the JPEG spans 700 bytes. Its last byte is 699 -
		// 512 = 187 into sector 11.
		disk.position(10 * 512 + 698);
		disk.put(new byte[] { (byte) 0xFF, (byte) 0xD9 });
		disk.position(20 * 512);
		disk.put(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A });
		disk.position(20 * 512 + 8 + 20);
		disk.put("IEND".getBytes());
		disk.put(new byte[] { (byte) 0xAE, 0x42, 0x60, (byte) 0x82 });
		image.getParentFile().mkdirs();
		// The image is rewritten before every test, so deleting it in one test does not affect the
		// others.
		Files.write(image.toPath(), disk.array());
	}

	@Test
	public void theImageIsOneDiskWithOnePartitionSpanningIt() throws Exception {
		assertEquals("1", send("DatarecoverySearchDisk"));
		assertEquals("32768", send("DatarecoveryGetDiskInfoDisksize 0"));
		assertEquals("1", send("DatarecoveryGetDiskPartCount 0"));
		assertEquals("0", send("DatarecoveryGetDiskPartInfoPartoffset 0 0"));
		assertEquals("32768", send("DatarecoveryGetDiskPartInfoPartsize 0 0"));
		// 32768 / 512 - 1 = 63, the last sector index.
		assertEquals("63", send("DatarecoveryGetMaxEndSecter 0 0"));
	}

	@Test
	public void aSearchFindsTheJpegAndThePng() throws Exception {
		search(1, 1, 0, 63);
		assertEquals("2", send("DatarecoveryCurrentSearchCount"));
		assertEquals("jpg", send("DatarecoveryGetSearchIndexdataExtension 0"));
		assertEquals("700", send("DatarecoveryGetSearchIndexdataFilesize 0"));
		// Start locations are given in sectors, not bytes.
		assertEquals("10", send("DatarecoveryGetSearchIndexdataStartlocation 0"));
		assertEquals("png", send("DatarecoveryGetSearchIndexdataExtension 1"));
		assertEquals("" + PNG_SIZE, send("DatarecoveryGetSearchIndexdataFilesize 1"));
		assertEquals("20", send("DatarecoveryGetSearchIndexdataStartlocation 1"));
		// 1 marks a file whose end was found; compare with the 0 for a cut-off file below.
		assertEquals("1", send("DatarecoveryGetSearchIndexdataCheckpointStatus 1"));
		assertEquals("10000", send("DatarecoveryGetProgressValue"));
		// The arguments are an offset within the sector, a byte count and a sector number. The
		// reply is lowercase hex.
		assertEquals("ffd8ffe0", send("DatarecoveryGetTempBuffer2 0 4 10"));
		// Byte 187 of sector 11 is the JPEG's final D9.
		assertEquals("d9", send("DatarecoveryGetTempBuffer2 187 1 11"));
	}

	@Test
	public void onlyTheEnabledTypesAreFound() throws Exception {
		search(0, 1, 0, 63);
		assertEquals("1", send("DatarecoveryCurrentSearchCount"));
		assertEquals("png", send("DatarecoveryGetSearchIndexdataExtension 0"));
		search(1, 0, 0, 63);
		assertEquals("1", send("DatarecoveryCurrentSearchCount"));
		assertEquals("jpg", send("DatarecoveryGetSearchIndexdataExtension 0"));
	}

	@Test
	public void aRangeThatEndsInsideAFileRecordsItIncomplete() throws Exception {
		// The range covers sector 10 only, but the JPEG ends in sector 11. It is therefore cut to
		// one sector (512 bytes) and flagged incomplete.
		search(1, 1, 10, 10);
		assertEquals("1", send("DatarecoveryCurrentSearchCount"));
		assertEquals("512", send("DatarecoveryGetSearchIndexdataFilesize 0"));
		assertEquals("0", send("DatarecoveryGetSearchIndexdataCheckpointStatus 0"));
	}

	@Test
	public void withNoImageThereAreNoDisks() throws Exception {
		image.delete();
		assertEquals("0", send("DatarecoverySearchDisk"));
		assertEquals("0", send("DatarecoveryGetDiskPartCount 0"));
	}

	/** Searches sectors first to last for the enabled types until the search finishes. */
	private void search(int jpg, int png, int first, int last) throws Exception {
		assertEquals("1", send("DatarecoverySearchDisk"));
		// Setters reply "0" on success.
		assertEquals("0", send("DatarecoverySetStartAndEndSecter " + first + " " + last));
		assertEquals("0", send("DatarecoverySetFileTypeEnable 0 " + jpg));
		assertEquals("0", send("DatarecoverySetFileTypeEnable 1 " + png));
		assertEquals("0", send("DatarecoverySearchStart 0 0"));
		// The helper polls every 10 ms for at most 10 seconds. The assert that follows fails the
		// test if status 4 never came.
		long end = System.currentTimeMillis() + 10000;
		while (!send("DatarecoveryGetStatus").equals("4") && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals("4", send("DatarecoveryGetStatus"));
	}
}
