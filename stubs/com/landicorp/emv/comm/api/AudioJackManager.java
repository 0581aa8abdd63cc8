// Stand-in for the Landi reader SDK (com.landicorp.emv.comm.api); not part of the library.
package com.landicorp.emv.comm.api;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Audio jack side of the simulated reader. FF81 commands (FF 81, instruction, parameter byte P1,
 * a two-byte body length, the body and a trailing 00) get their data and status word 9000, or 6700
 * for a wrong length, 6A80 for wrong data, 6D00 for an unknown INS. "#1" makes the reader visible
 * over Bluetooth and returns its address and name, "#2" the passkey it shows, "#3" with 1 or 0
 * the user's verdict on the passkey.
 */
public class AudioJackManager extends CommunicationManagerBase {

    private static AudioJackManager instance;
    private static final String KSN_PREFIX = "FFFF9876543210E";
    private int ksnCounter = 1;

    public static synchronized AudioJackManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioJackManager();
        }
        return instance;
    }

    @Override
    byte[] answer(byte[] command) {
        if (command.length >= 2 && command[0] == '#') {
            return pairingHelper(command);
        }
        return apdu(command);
    }

    private byte[] pairingHelper(byte[] command) {
        synchronized (bondLock) {
            switch (command[1]) {
                case '1': {
                    btVisible = true;
                    bonded = false;
                    byte[] mac = READER_MAC.getBytes(StandardCharsets.US_ASCII);
                    byte[] name = READER_NAME.getBytes(StandardCharsets.US_ASCII);
                    byte[] reply = new byte[2 + mac.length + name.length];
                    reply[0] = (byte) mac.length;
                    System.arraycopy(mac, 0, reply, 1, mac.length);
                    reply[1 + mac.length] = (byte) name.length;
                    System.arraycopy(name, 0, reply, 2 + mac.length, name.length);
                    return reply;
                }
                case '2':
                    if (pendingPasskey == 0) {
                        return new byte[0];
                    }
                    return String.format("%06d", pendingPasskey).getBytes(StandardCharsets.US_ASCII);
                case '3':
                    if (command.length < 3 || pendingPasskey == 0) {
                        return new byte[0];
                    }
                    passkeyAccepted = command[2] == 1;
                    bondLock.notifyAll();
                    return new byte[]{command[2]};
                default:
                    return null;
            }
        }
    }

    private byte[] apdu(byte[] c) {
        if (c.length < 7 || (c[0] & 0xFF) != 0xFF || (c[1] & 0xFF) != 0x81) {
            return sw(0x6E00);
        }
        int length = ((c[4] & 0xFF) << 8) | (c[5] & 0xFF);
        if (c.length != 7 + length || c[c.length - 1] != 0) {
            return sw(0x6700);
        }
        int ins = c[2] & 0xFF;
        int p1 = c[3] & 0xFF;
        byte[] body = Arrays.copyOfRange(c, 6, 6 + length);
        switch (ins) {
            case 0x01: // capabilities: terminal capabilities, additional capabilities, serial number
                return ok(hex("9F3303E0F8C8" + "9F4005F000F0A001" + "9F1E08" + "3132333435363738"));
            case 0x02:
                return ok("RP-AJ 4.1.0".getBytes(StandardCharsets.US_ASCII));
            case 0x03:
            case 0x07:
            case 0x0C:
            case 0x20:
            case 0x21:
                return length == 0 ? (ins == 0x0C ? ok(new byte[]{0x5A}) : ok(new byte[0])) : sw(0x6700);
            case 0x06: // user interface options
                return userInterface(p1, body);
            case 0x0A: // data object list
                return p1 >= 1 && p1 <= 5 && validTags(body) ? ok(new byte[0]) : sw(0x6A80);
            case 0x0E:
            case 0x0F:
                return length == 2 ? ok(new byte[0]) : sw(0x6700);
            case 0x10:
                return ok(hex(KSN_PREFIX + String.format("%05X", ksnCounter++)));
            case 0x24: // contactless options: two option bytes, optionally a delay
                return length == 2 || length == 4 ? ok(new byte[0]) : sw(0x6700);
            case 0x25:
                return length == 0 && p1 <= 1 ? ok(new byte[0]) : sw(0x6A80);
            default:
                return sw(0x6D00);
        }
    }

    /**
     * P1 00: intro time (2), language (2), contactless mode, voice feedback. P1 01: intro time (2),
     * language (2), language count n, n languages (2 each), long prompt, four screen bytes.
     */
    private static byte[] userInterface(int p1, byte[] body) {
        if (p1 > 1 || body.length < 5) {
            return sw(0x6700);
        }
        int expected = p1 == 0 ? 6 : 10 + 2 * (body[4] & 0xFF);
        if (body.length != expected) {
            return sw(0x6700);
        }
        if (!Character.isLetter(body[2]) || !Character.isLetter(body[3])) {
            return sw(0x6A80);
        }
        return ok(new byte[0]);
    }

    /** True when the body is a sequence of BER tags (a tag with low bits 1F continues). */
    private static boolean validTags(byte[] body) {
        int i = 0;
        while (i < body.length) {
            boolean more = (body[i] & 0x1F) == 0x1F;
            i++;
            while (more) {
                if (i >= body.length) {
                    return false;
                }
                more = (body[i] & 0x80) != 0;
                i++;
            }
        }
        return true;
    }

    private static byte[] ok(byte[] data) {
        byte[] reply = Arrays.copyOf(data, data.length + 2);
        reply[data.length] = (byte) 0x90;
        return reply;
    }

    private static byte[] sw(int statusWord) {
        return new byte[]{(byte) (statusWord >> 8), (byte) statusWord};
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
