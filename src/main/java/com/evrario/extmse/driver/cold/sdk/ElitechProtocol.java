/*
 * Reads a device's memory by building 12-byte command frames and passing them to
 * TemPodReader.transfer, then decoding the reply, whose payload starts at index 11.
 * readDeviceBytes is the single path to the device: it packs code, address and length big-endian
 * and adds a one-byte sum checksum. The higher readers pull a serial number, a record count, or
 * 8-byte records in batches of six, each decoded into date-time and temperature strings. The
 * static deviceBrand selects the frame's first two bytes, so it must be set before any read.
 */
package com.evrario.extmse.driver.cold.sdk;

import android.content.Context;
import android.util.Pair;

import java.util.List;

public class ElitechProtocol {
  /**
   * Only the exact value "Elitech" switches prefix and suffix to 51 and 204; any other value,
   * including null, gives 85 and 78.
   */
  public static String deviceBrand;

  public ElitechProtocol() {
  }

  private static byte getModelSuffix() {
    return (byte) ("Elitech".equals(deviceBrand) ? 204 : 78);
  }

  private static byte getModelPrefix() {
    return (byte) ("Elitech".equals(deviceBrand) ? 51 : 85);
  }

  /**
   * Sums prefix, suffix, 12, code, both address bytes and length, keeping the low 8 bits. For
   * brand "Elitech", code 3, address 2 and length 12, the sum is 51+204+12+3+0+2+12 = 284, which
   * becomes 28.
   */
  private static byte computeChecksum(int code, byte[] memAddr, int length) {
    return (byte) (getModelPrefix() + getModelSuffix() + 12 + code + (255 & memAddr[0]) + (255 & memAddr[1]) + length);
  }

  public static int parseRadixInt(String s, int radix) {
    return Integer.parseInt(s, radix);
  }

  public static int toUnsigned(byte value) {
    return 255 & value;
  }

  public static String toBinaryString8(byte value) {
    // Adding 256 forces a ninth bit so that leading zeros survive: 5 gives "100000101", then
    // "00000101".
    return Integer.toBinaryString(toUnsigned(value) + 256).substring(1);
  }

  public static byte[] shortToBytes(int value) {
    // High byte first: 300 gives {1, 44}, which bytesToUnsignedShort turns back into 1*256+44 =
    // 300.
    byte[] res = new byte[]{(byte) (value >> 8 & 255), (byte) (value & 255)};
    return res;
  }

  public static int bytesToUnsignedShort(byte[] bytes) {
    return (bytes[1] & 255) + (bytes[0] & 255) * 256;
  }

  private static byte[] buildCommandFrame(byte code, byte[] memAddr, byte[] length, byte checksum) {
    return new byte[]{getModelPrefix(), getModelSuffix(), 0, 12, code, 0, 0, memAddr[0], memAddr[1], length[0], length[1], checksum};
  }

  public static byte[] readDeviceBytes(Context context, int code, int memAddr, int length) {
    byte[] memAddrBytes = shortToBytes(memAddr);
    byte[] lengthBytes = shortToBytes(length);
    byte checksum = computeChecksum(code, memAddrBytes, length);
    byte[] commandFrame = buildCommandFrame((byte) code, memAddrBytes, lengthBytes, checksum);
    return TemPodReader.transfer(context, commandFrame);
  }

  public static String readSerialNumber(Context context) {
    // Code 3 at address 2 for 12 bytes; each reply byte from index 11 to 22 becomes one character.
    byte[] buffer = readDeviceBytes(context, 3, 2, 12);
    StringBuilder builder = new StringBuilder();

    for (int i = 0; i < 12; ++i) {
      builder.append((char) buffer[11 + i]);
    }

    return builder.toString();
  }

  public static int readRecordCount(Context context) {
    byte[] buffer = readDeviceBytes(context, 3, 72, 2);
    return bytesToUnsignedShort(new byte[]{buffer[11], buffer[12]});
  }

  /**
   * Bits are read with bit 7 leftmost. Year is the low 7 bits of chunk[2] plus 2000; the next
   * value is the low 3 bits of chunk[3] followed by the top bit of chunk[2]; month is the top 5
   * bits of chunk[3], hour the low 5 of chunk[4], minute the low 6 of chunk[6] and second the top
   * 6 of chunk[1]. The text is year, day, month, then the time, each part zero-padded to two
   * digits.
   */
  public static String[] decodeRecord(byte[] chunk) {
    int year = parseRadixInt(toBinaryString8(chunk[2]).substring(1, 8), 2) + 2000;
    int day = parseRadixInt(toBinaryString8(chunk[3]).substring(5, 8) + toBinaryString8(chunk[2]).substring(0, 1), 2);
    String dayText = day < 10 ? "0" + day : String.valueOf(day);
    int month = parseRadixInt(toBinaryString8(chunk[3]).substring(0, 5), 2);
    String monthText = month < 10 ? "0" + month : String.valueOf(month);
    int hour = parseRadixInt(toBinaryString8(chunk[4]).substring(3, 8), 2);
    String hourText = hour < 10 ? "0" + hour : String.valueOf(hour);
    int minute = parseRadixInt(toBinaryString8(chunk[6]).substring(2, 8), 2);
    String minuteText = minute < 10 ? "0" + minute : String.valueOf(minute);
    int second = parseRadixInt(toBinaryString8(chunk[1]).substring(0, 6), 2);
    String secondText = second < 10 ? "0" + second : String.valueOf(second);
    StringBuffer stringBuffer = (new StringBuffer()).append(year).append("-").append(dayText).append("-").append(monthText).append(" ").append(hourText).append(":").append(minuteText).append(":").append(secondText);
    // The sign flag is bit 3 of chunk[0]. The magnitude is 11 bits, all of chunk[5] followed by
    // the top 3 of chunk[4], counted in tenths: 253 with the flag set gives "-25.3".
    int negatives = parseRadixInt(toBinaryString8(chunk[0]).substring(4, 5), 2);
    int temp = parseRadixInt(toBinaryString8(chunk[5]).substring(0, 8) + toBinaryString8(chunk[4]).substring(0, 3), 2);
    double temperature = negatives == 0 ? (double) temp / 10.0D : 0.0D - (double) temp / 10.0D;
    return new String[]{stringBuffer.toString(), String.valueOf(temperature)};
  }

  public static void readRecords(Context context, int startIndex, int count, List<String> dateTimeList, List<String> temperatureList) {
    byte[] buffer = readDeviceBytes(context, 1, startIndex, count);
    byte[] chunk = new byte[8];

    // Reply records are 8 bytes each from index 11, so record i spans buffer[11+8i] to
    // buffer[18+8i]; chunk is overwritten on each pass, and decodeRecord keeps only the strings it
    // builds.
    for (int i = 0; i < count; ++i) {
      for (int j = 0; j < 8; ++j) {
        chunk[j] = buffer[11 + i * 8 + j];
      }

      String[] result = decodeRecord(chunk);
      dateTimeList.add(result[0]);
      temperatureList.add(result[1]);
    }

  }

  public static void readAllRecords(Context context, int totalCount, List<String> dateTimeList, List<String> temperatureList) {
    // Six records go in each transfer: 14 records are read as 0–5 and 6–11, then a 2-record tail
    // from 12, while 0 records makes no transfer at all.
    int batchSize = 6;
    int fullBatches = totalCount / batchSize;

    for (int i = 0; i < fullBatches; ++i) {
      readRecords(context, i * batchSize, batchSize, dateTimeList, temperatureList);
    }

    int remaining = totalCount % batchSize;
    if (remaining > 0) {
      readRecords(context, fullBatches * batchSize, remaining, dateTimeList, temperatureList);
    }

  }

  public static void zipToPairs(List<String> dateTime, List<String> temperature, List<Pair<String, String>> result) {
    // Walks the length of dateTime; a shorter temperature list throws IndexOutOfBoundsException.
    for (int i = 0; i < dateTime.size(); ++i) {
      result.add(new Pair(dateTime.get(i), temperature.get(i)));
    }

  }
}
