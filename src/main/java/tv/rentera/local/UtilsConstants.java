/*
 * Reads a text file whole and derives the eth0 hardware address from sysfs.
 */
package tv.rentera.local;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class UtilsConstants {
  public static String loadFileAsString(String filePath) throws java.io.IOException {
    StringBuffer fileData = new StringBuffer(1000);
    FileReader fileReader = new FileReader(filePath);
    BufferedReader reader = new BufferedReader(fileReader);
    char[] buf = new char[1024];
    int numRead = 0;
    while ((numRead = reader.read(buf)) != -1) {
        String readData = String.valueOf(buf, 0, numRead);
        fileData.append(readData);
    }
    reader.close();
    return fileData.toString();
  }

  public static String getMacAddress() {
    try{
      // The file holds the colon-separated form and a newline; substring keeps the first 17
      // characters, and dropping the five colons leaves 12 uppercase hex digits; an unreadable
      // file gives null.
      return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17).replace(":", "");
    }catch(IOException e){
      return null;
    }
  }
}
