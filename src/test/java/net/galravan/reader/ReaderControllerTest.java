/*
 * Drives ReaderController through Robolectric's audio shadows: the FakeReader is installed as the
 * microphone source and as a listener on played audio, and a canned signal is queued with answer
 * before each read. The controller's listener records every state change in order and the state
 * given at the end of the read. Each test starts a read, polls the main looper through awaitFinish
 * until that final state arrives, and then checks the decode result, the recorded states and the
 * returned card or KSN data.
 */
package net.galravan.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Reads through ReaderController from a reader played on Robolectric's microphone. */
@RunWith(RobolectricTestRunner.class)
public class ReaderControllerTest {
	/**
	 * The same ten bytes go into the card frame and the KSN answer, and the controller reports
	 * them as lowercase hex, ffff9876543210e00001.
	 */
	private static final byte[] KSN = {(byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0, 0x00, 0x01};

	private final FakeReader reader = new FakeReader();
	private final List<String> states = new ArrayList<>();
	/**
	 * Stays null until onReadFinished runs, and awaitFinish returns as soon as it is set, so a
	 * test must reset it to null before starting another read.
	 */
	private String finishedState;
	private ReaderController controller;

	@Before
	public void setUp() {
		// Robolectric's shadows keep these registrations statically, so tearDown must remove them,
		// or the next test would still be wired to this reader.
		ShadowAudioRecord.setSource(reader);
		ShadowAudioTrack.addAudioDataListener(reader);
		controller = new ReaderController(RuntimeEnvironment.getApplication(), new ReaderController.ReaderListener() {
			@Override
			public void onReaderStateChanged(String state, String message) {
				states.add(state);
			}

			@Override
			public void onReadFinished(String state, String message) {
				finishedState = state;
			}
		});
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(reader);
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Idles the main looper so that posted listener callbacks run, and sleeps 2 ms between passes
	 * so other threads can progress. After 10 seconds it gives up and returns null, which fails
	 * the caller's assertEquals. Either way, the controller must no longer be reading.
	 */
	private String awaitFinish() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (finishedState == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
		assertFalse(controller.isReading());
		return finishedState;
	}

	// format 0x36: PAN digits 476173......0010, expiry 2512, name, KSN, track lengths, encrypted tracks
	private static byte[] cardFrame() {
		// Layout of the 167-byte body: bytes 0-1 hold the format and the PAN length, 2-8 the
		// packed PAN and expiry, 9-34 the padded 26-byte name, 35-44 the KSN, and 45-46 the track
		// lengths 60 and 37. Bytes 47-166 hold 120 bytes whose values equal their index, so
		// encTracks is 240 hex chars starting 2f3031 (47, 48, 49).
		byte[] body = new byte[167];
		body[0] = 0x36;
		body[1] = 16;
		System.arraycopy(new byte[]{0x47, 0x61, 0x73, 0x00, 0x10, 0x12, 0x25}, 0, body, 2, 7);
		byte[] name = "DOE/JANE^                 ".getBytes();
		System.arraycopy(name, 0, body, 9, 26);
		System.arraycopy(KSN, 0, body, 35, 10);
		body[45] = 60;
		body[46] = 37;
		for (int i = 47; i < 167; i++) {
			body[i] = (byte) i;
		}
		return FakeReader.withCrc(body);
	}

	@Test
	public void swipeGivesCardData() throws Exception {
		reader.answer(241, FakeReader.signal(cardFrame(), -1));
		assertTrue(controller.readCard(3));
		// A second read is refused while the card read is still running.
		assertFalse(controller.readKsn());

		assertEquals("DECODE_CARD_SUCCESS", awaitFinish());
		assertEquals(ReaderController.DecodeResult.DECODE_SUCCESS, controller.getDecodeResult());
		assertEquals("[RECORDING_CARD, CARD_SWIPE_DETECTED]", states.toString());
		HashMap<String, String> card = controller.getCardData();
		assertEquals("36", card.get("formatID"));
		assertEquals("476173XXXXXX0010", card.get("maskedPAN"));
		assertEquals("2512", card.get("expiryDate"));
		assertEquals("DOE/JANE", card.get("cardholderName"));
		assertEquals("ffff9876543210e00001", card.get("ksn"));
		assertEquals("60", card.get("track1Length"));
		assertEquals(240, card.get("encTracks").length());
		assertTrue(card.get("encTracks").startsWith("2f3031"));
	}

	@Test
	public void ksnIsReadInBothCommandFormats() throws Exception {
		byte[] ksnFrame = new byte[12];
		ksnFrame[0] = 2;
		ksnFrame[1] = 10;
		System.arraycopy(KSN, 0, ksnFrame, 2, 10);
		reader.answer(2, FakeReader.signal(FakeReader.withCrc(ksnFrame), -1));
		// The answer is queued once before the loop, and the test expects it to serve both reads.
		for (boolean alternate : new boolean[]{false, true}) {
			finishedState = null;
			controller.setAlternateFormat(alternate);
			assertTrue(controller.readKsn());
			assertEquals("DECODE_KSN_SUCCESS", awaitFinish());
			assertEquals("ffff9876543210e00001", controller.getKsn());
		}
	}

	@Test
	public void badCrcGivesCrcError() throws Exception {
		byte[] frame = cardFrame();
		// This changes the final byte of the frame, so its check no longer matches while every
		// byte still arrives intact.
		frame[frame.length - 1] ^= 0x5A;
		reader.answer(241, FakeReader.signal(frame, -1));
		assertTrue(controller.readCard(3));
		assertEquals("DECODE_CARD_FAIL", awaitFinish());
		assertEquals(ReaderController.DecodeResult.DECODE_CRC_ERROR, controller.getDecodeResult());
	}

	@Test
	public void damagedOrFailedSwipesMapToTheirResults() throws Exception {
		// a bit flipped on the air breaks the parity of byte 5 and cuts the frame short
		reader.answer(241, FakeReader.signal(cardFrame(), 40 + 5 * 10 + 3));
		assertTrue(controller.readCard(3));
		assertEquals("DECODE_CARD_FAIL", awaitFinish());
		assertEquals(ReaderController.DecodeResult.DECODE_COMM_ERROR, controller.getDecodeResult());

		// the reader's swipe-fail marker
		finishedState = null;
		reader.answer(241, FakeReader.signal(new byte[]{(byte) 0xFF}, -1));
		assertTrue(controller.readCard(3));
		assertEquals("DECODE_CARD_FAIL", awaitFinish());
		assertEquals(ReaderController.DecodeResult.DECODE_SWIPE_FAIL, controller.getDecodeResult());
	}

	@Test
	public void silentReaderEndsReads() throws Exception {
		assertTrue(controller.readKsn());
		assertEquals("NO_KSN_DETECTED", awaitFinish());
		assertEquals("", controller.getKsn());

		finishedState = null;
		// states is not cleared, so it holds the recording states of both reads, and no
		// CARD_SWIPE_DETECTED appears because nothing was played.
		assertTrue(controller.readCard(1));
		assertEquals("TIMEOUT", awaitFinish());
		assertEquals("[RECORDING_KSN, RECORDING_CARD]", states.toString());
	}
}
