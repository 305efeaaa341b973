package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Stand-in for Minecraft's RegistryFriendlyByteBuf (not the game): a growable byte buffer. */
public class RegistryFriendlyByteBuf {
    /**
     * Holds no registry access, unlike Minecraft's buffer, which carries one for registry-aware
     * codecs.
     */
    private byte[] data = new byte[64];
    private int writer;
    private int reader;

    public int readableBytes() {
        return writer - reader;
    }

    private void write(byte[] bytes) {
        if (writer + bytes.length > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writer + bytes.length));
        System.arraycopy(bytes, 0, data, writer, bytes.length);
        writer += bytes.length;
    }

    private ByteBuffer read(int n) {
        // Overreading throws IllegalStateException here, where a Netty buffer throws
        // IndexOutOfBoundsException.
        if (n < 0 || n > readableBytes()) throw new IllegalStateException("Not enough bytes to read " + n);
        reader += n;
        return ByteBuffer.wrap(data, reader - n, n);
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            write(new byte[]{(byte) (value & 0x7F | 0x80)});
            value >>>= 7;
        }
        write(new byte[]{(byte) value});
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = read(1).get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** A length-prefixed UTF-8 string of at most maxLength characters. */
    public void writeUtf(String value, int maxLength) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // Throws IllegalArgumentException here, and readUtf throws IllegalStateException, where
        // Minecraft's buffer throws Netty's EncoderException and DecoderException.
        if (value.length() > maxLength || bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too long: " + value.length() + " > " + maxLength);
        }
        writeVarInt(bytes.length);
        write(bytes);
    }

    public String readUtf(int maxLength) {
        int n = readVarInt();
        if (n > maxLength * 3) throw new IllegalStateException("String too long: " + n + " bytes");
        ByteBuffer b = read(n);
        String s = new String(b.array(), b.position(), n, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length());
        return s;
    }

    public void writeDouble(double value) {
        write(ByteBuffer.allocate(8).putDouble(value).array());
    }

    public double readDouble() {
        return read(8).getDouble();
    }

    public void writeFloat(float value) {
        write(ByteBuffer.allocate(4).putFloat(value).array());
    }

    public float readFloat() {
        return read(4).getFloat();
    }
}
