// Stand-in for the UKEY2 library's Ukey2Handshake (responder side only): not Google's ukey2 library,
// which Maven Central does not serve. It runs the UKEY2 v1 exchange with cipher P256_SHA512 over
// java.security/javax.crypto: it reads the initiator's ClientInit (protobuf wire format), answers with
// a ServerInit carrying a fresh EC P-256 key, checks the ClientFinished against the initiator's SHA-512
// commitment, and derives the shared secret (SHA-256 of the ECDH secret), the verification string
// (HKDF-SHA256, salt "UKEY2 v1 auth") and the session keys (HKDF-SHA256, salt "UKEY2 v1 next", then
// the "client"/"server" keys with salt SHA-256("D2D")), info = ClientInit || ServerInit as sent.
// getIvSpec is the app's own addition: this stand-in derives it from the same master key with the
// purpose "iv" (16 bytes).
package com.google.security.cryptauth.lib.securegcm;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class Ukey2Handshake {
    private static final int VERSION = 1;
    private static final int NONCE_LENGTH = 32;
    private static final String NEXT_PROTOCOL = "AES_256_CBC-HMAC_SHA256";
    private static final int TYPE_ALERT = 1;
    private static final int TYPE_CLIENT_INIT = 2;
    private static final int TYPE_SERVER_INIT = 3;
    private static final int TYPE_CLIENT_FINISH = 4;
    private static final int KEY_TYPE_EC_P256 = 100;

    public enum HandshakeCipher {
        /**
         * The library's HandshakeCipher also has a Curve25519 constant; this stub has only
         * P256_SHA512, so the check in forResponder turns away only a null cipher.
         */
        P256_SHA512(100);

        final int value;

        HandshakeCipher(int value) {
            this.value = value;
        }
    }

    /** A bad initiator message; the alert to send back is in getAlertMessageToSend. */
    public static class AlertException extends Exception {
        private final byte[] alertMessageToSend;

        AlertException(String message, int alertType) {
            super(message);
            ByteArrayOutputStream alert = new ByteArrayOutputStream();
            writeVarintField(alert, 1, alertType);
            writeBytesField(alert, 2, message.getBytes(StandardCharsets.UTF_8));
            this.alertMessageToSend = wrap(TYPE_ALERT, alert.toByteArray());
        }

        public byte[] getAlertMessageToSend() {
            return alertMessageToSend;
        }
    }

    private enum State {
        SERVER_START, SERVER_AFTER_CLIENT_INIT, SERVER_WAITING_FOR_CLIENT_FINISHED, VERIFICATION_NEEDED,
        VERIFICATION_IN_PROGRESS, FINISHED, ALREADY_USED, ERROR
    }

    private final HandshakeCipher cipher;
    private final KeyPair ourKeyPair;
    private State state = State.SERVER_START;
    private byte[] peerCommitment;
    private byte[] wrappedClientInit;
    private byte[] wrappedServerInit;
    private PublicKey theirPublicKey;
    private byte[] derivedSecret;
    private byte[] ivSpec;

    private Ukey2Handshake(HandshakeCipher cipher) throws d_2 {
        this.cipher = cipher;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            this.ourKeyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new d_2("Cannot make an EC P-256 key pair", e);
        }
    }

    public static Ukey2Handshake forResponder(HandshakeCipher cipher) throws d_2 {
        if (cipher != HandshakeCipher.P256_SHA512) {
            throw new d_2("Unsupported handshake cipher " + cipher);
        }
        return new Ukey2Handshake(cipher);
    }

    public byte[] getNextHandshakeMessage() throws d_2 {
        if (state != State.SERVER_AFTER_CLIENT_INIT) {
            throw fail("Cannot get next message in state " + state);
        }
        byte[] random = new byte[NONCE_LENGTH];
        new SecureRandom().nextBytes(random);
        ByteArrayOutputStream serverInit = new ByteArrayOutputStream();
        writeVarintField(serverInit, 1, VERSION);
        writeBytesField(serverInit, 2, random);
        writeVarintField(serverInit, 3, cipher.value);
        writeBytesField(serverInit, 4, encodePublicKey((ECPublicKey) ourKeyPair.getPublic()));
        wrappedServerInit = wrap(TYPE_SERVER_INIT, serverInit.toByteArray());
        state = State.SERVER_WAITING_FOR_CLIENT_FINISHED;
        return wrappedServerInit.clone();
    }

    public void parseHandshakeMessage(byte[] message) throws AlertException, d_2 {
        if (state == State.SERVER_START) {
            parseClientInit(message);
        } else if (state == State.SERVER_WAITING_FOR_CLIENT_FINISHED) {
            parseClientFinished(message);
        } else {
            throw fail("Cannot parse message in state " + state);
        }
    }

    /** The first byteLength (1..32) bytes of the auth string both sides can show their users. */
    public byte[] getVerificationString(int byteLength) throws d_2 {
        if (byteLength < 1 || byteLength > 32) {
            throw new IllegalArgumentException("Minimum length is 1 byte, max is 32 bytes");
        }
        if (state != State.VERIFICATION_NEEDED) {
            throw fail("Unexpected state: " + state);
        }
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(ourKeyPair.getPrivate());
            agreement.doPhase(theirPublicKey, true);
            derivedSecret = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            byte[] authString = hkdf(derivedSecret, "UKEY2 v1 auth".getBytes(StandardCharsets.UTF_8), handshakeInfo());
            state = State.VERIFICATION_IN_PROGRESS;
            return Arrays.copyOf(authString, byteLength);
        } catch (GeneralSecurityException e) {
            throw fail("Failed to derive shared secret key: " + e.getMessage());
        }
    }

    /** The users (or the caller) have compared the verification strings. */
    public void verifyHandshake() {
        if (state != State.VERIFICATION_IN_PROGRESS) {
            throw new IllegalStateException("Unexpected state: " + state);
        }
        state = State.FINISHED;
    }

    public D2DConnectionContext toConnectionContext() throws d_2 {
        if (state != State.FINISHED) {
            throw fail("toConnectionContext needs a finished handshake, state is " + state);
        }
        try {
            byte[] masterKey = hkdf(derivedSecret, "UKEY2 v1 next".getBytes(StandardCharsets.UTF_8), handshakeInfo());
            byte[] d2dSalt = MessageDigest.getInstance("SHA-256").digest("D2D".getBytes(StandardCharsets.UTF_8));
            // The responder decodes with the initiator's ("client") key.
            byte[] clientKey = hkdf(masterKey, d2dSalt, "client".getBytes(StandardCharsets.UTF_8));
            ivSpec = Arrays.copyOf(hkdf(masterKey, d2dSalt, "iv".getBytes(StandardCharsets.UTF_8)), 16);
            state = State.ALREADY_USED;
            // The library's D2DConnectionContext encodes and decodes messages itself and keeps
            // sequence numbers for both directions. The context made here holds only the decode
            // key. The "server" key for the other direction is never derived.
            return new D2DConnectionContext(new SecretKeySpec(clientKey, "AES"));
        } catch (GeneralSecurityException e) {
            throw fail("Failed to derive session keys: " + e.getMessage());
        }
    }

    /** The 16-byte IV of the session, known once toConnectionContext has run. */
    public byte[] getIvSpec() {
        return ivSpec == null ? null : ivSpec.clone();
    }

    private void parseClientInit(byte[] message) throws AlertException {
        List<Object[]> outer = readFields(message);
        if (outer == null || varint(outer, 1) != TYPE_CLIENT_INIT) {
            throw alert("Expected, but did not find ClientInit message type", 1);
        }
        byte[] data = bytes(outer, 2);
        List<Object[]> clientInit = data == null ? null : readFields(data);
        if (clientInit == null) {
            throw alert("Can't parse message data into ClientInit", 4);
        }
        if (varint(clientInit, 1) != VERSION) {
            throw alert("ClientInit version mismatch", 100);
        }
        byte[] random = bytes(clientInit, 2);
        if (random == null || random.length != NONCE_LENGTH) {
            throw alert("ClientInit has incorrect nonce length", 101);
        }
        byte[] commitment = null;
        for (Object[] field : clientInit) {
            if ((Integer) field[0] != 3 || !(field[1] instanceof byte[])) {
                continue;
            }
            List<Object[]> cipherCommitment = readFields((byte[]) field[1]);
            byte[] hash = cipherCommitment == null ? null : bytes(cipherCommitment, 2);
            if (hash == null || hash.length == 0) {
                throw alert("ClientInit has improperly formatted cipher commitment", 102);
            }
            if (varint(cipherCommitment, 1) == cipher.value && commitment == null) {
                commitment = hash;
            }
        }
        if (commitment == null) {
            throw alert("No acceptable commitments found", 102);
        }
        byte[] nextProtocol = bytes(clientInit, 4);
        if (nextProtocol == null || !NEXT_PROTOCOL.equals(new String(nextProtocol, StandardCharsets.UTF_8))) {
            throw alert("Incorrect next protocol", 103);
        }
        peerCommitment = commitment;
        wrappedClientInit = message.clone();
        state = State.SERVER_AFTER_CLIENT_INIT;
    }

    private void parseClientFinished(byte[] message) throws d_2 {
        List<Object[]> outer = readFields(message);
        if (outer == null || varint(outer, 1) != TYPE_CLIENT_FINISH) {
            throw fail("Expected, but did not find CLIENT_FINISH message type");
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-512").digest(message);
            if (!MessageDigest.isEqual(hash, peerCommitment)) {
                throw fail("Failed to verify commitment");
            }
        } catch (GeneralSecurityException e) {
            throw fail("Failed to hash ClientFinished: " + e.getMessage());
        }
        byte[] data = bytes(outer, 2);
        List<Object[]> clientFinished = data == null ? null : readFields(data);
        byte[] publicKey = clientFinished == null ? null : bytes(clientFinished, 1);
        if (publicKey == null) {
            throw fail("No public key found in ClientFinished");
        }
        theirPublicKey = parsePublicKey(publicKey);
        state = State.VERIFICATION_NEEDED;
    }

    private byte[] encodePublicKey(ECPublicKey key) {
        ByteArrayOutputStream point = new ByteArrayOutputStream();
        writeBytesField(point, 1, key.getW().getAffineX().toByteArray());
        writeBytesField(point, 2, key.getW().getAffineY().toByteArray());
        ByteArrayOutputStream generic = new ByteArrayOutputStream();
        writeVarintField(generic, 1, KEY_TYPE_EC_P256);
        writeBytesField(generic, 2, point.toByteArray());
        return generic.toByteArray();
    }

    private PublicKey parsePublicKey(byte[] encoded) throws d_2 {
        List<Object[]> generic = readFields(encoded);
        byte[] pointBytes = generic == null || varint(generic, 1) != KEY_TYPE_EC_P256 ? null : bytes(generic, 2);
        List<Object[]> point = pointBytes == null ? null : readFields(pointBytes);
        byte[] x = point == null ? null : bytes(point, 1);
        byte[] y = point == null ? null : bytes(point, 2);
        if (x == null || y == null) {
            throw fail("Failed to parse public key");
        }
        ECParameterSpec params = ((ECPublicKey) ourKeyPair.getPublic()).getParams();
        ECPoint w = new ECPoint(new BigInteger(x), new BigInteger(y));
        if (!isOnCurve(w, params)) {
            throw fail("Public key is not on the P-256 curve");
        }
        try {
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, params));
        } catch (GeneralSecurityException e) {
            throw fail("Failed to parse public key: " + e.getMessage());
        }
    }

    private static boolean isOnCurve(ECPoint w, ECParameterSpec params) {
        BigInteger p = ((ECFieldFp) params.getCurve().getField()).getP();
        BigInteger x = w.getAffineX();
        BigInteger y = w.getAffineY();
        if (x.signum() < 0 || y.signum() < 0 || x.compareTo(p) >= 0 || y.compareTo(p) >= 0) {
            return false;
        }
        BigInteger right = x.pow(3).add(params.getCurve().getA().multiply(x)).add(params.getCurve().getB()).mod(p);
        return y.modPow(BigInteger.valueOf(2), p).equals(right);
    }

    private byte[] handshakeInfo() {
        byte[] info = Arrays.copyOf(wrappedClientInit, wrappedClientInit.length + wrappedServerInit.length);
        System.arraycopy(wrappedServerInit, 0, info, wrappedClientInit.length, wrappedServerInit.length);
        return info;
    }

    /** HKDF-SHA256 with one 32-byte output block. */
    private static byte[] hkdf(byte[] inputKey, byte[] salt, byte[] info) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        byte[] pseudoRandomKey = mac.doFinal(inputKey);
        mac.init(new SecretKeySpec(pseudoRandomKey, "HmacSHA256"));
        mac.update(info);
        mac.update((byte) 1);
        return mac.doFinal();
    }

    private d_2 fail(String message) {
        state = State.ERROR;
        return new d_2(message);
    }

    private AlertException alert(String message, int alertType) {
        state = State.ERROR;
        return new AlertException(message, alertType);
    }

    // Protobuf wire format: Ukey2Message {1: type, 2: data} and the messages inside it.

    private static byte[] wrap(int type, byte[] data) {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        writeVarintField(message, 1, type);
        writeBytesField(message, 2, data);
        return message.toByteArray();
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void writeVarintField(ByteArrayOutputStream out, int field, long value) {
        writeVarint(out, (long) field << 3);
        writeVarint(out, value);
    }

    private static void writeBytesField(ByteArrayOutputStream out, int field, byte[] value) {
        writeVarint(out, ((long) field << 3) | 2);
        writeVarint(out, value.length);
        out.write(value, 0, value.length);
    }

    /** The fields of a message as {field number, Long or byte[]}, or null when it is malformed. */
    private static List<Object[]> readFields(byte[] data) {
        List<Object[]> fields = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < data.length) {
            long tag = readVarint(data, pos);
            if (tag < 0) {
                return null;
            }
            int field = (int) (tag >>> 3);
            int wireType = (int) (tag & 7);
            if (wireType == 0) {
                long value = readVarint(data, pos);
                if (value < 0) {
                    return null;
                }
                fields.add(new Object[]{field, value});
            } else if (wireType == 2) {
                long length = readVarint(data, pos);
                if (length < 0 || length > data.length - pos[0]) {
                    return null;
                }
                fields.add(new Object[]{field, Arrays.copyOfRange(data, pos[0], pos[0] + (int) length)});
                pos[0] += (int) length;
            } else if (wireType == 1 || wireType == 5) {
                pos[0] += wireType == 1 ? 8 : 4;
                if (pos[0] > data.length) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return fields;
    }

    /** A varint at pos (advanced past it), or -1 when it runs past the end or past 63 bits. */
    private static long readVarint(byte[] data, int[] pos) {
        long value = 0;
        for (int shift = 0; shift < 63; shift += 7) {
            if (pos[0] >= data.length) {
                return -1;
            }
            byte b = data[pos[0]++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        return -1;
    }

    private static long varint(List<Object[]> fields, int field) {
        for (Object[] f : fields) {
            if ((Integer) f[0] == field && f[1] instanceof Long) {
                return (Long) f[1];
            }
        }
        return -1;
    }

    private static byte[] bytes(List<Object[]> fields, int field) {
        for (Object[] f : fields) {
            if ((Integer) f[0] == field && f[1] instanceof byte[]) {
                return (byte[]) f[1];
            }
        }
        return null;
    }
}
