/*
 * Handles file work under a root folder, by default the external storage root with a trailing
 * slash. It creates files and folders, copies a stream to disk, reads a stream into memory and
 * lists a folder. sort lists the root's subfolders and .mp3 files and orders them; its comparator
 * compares first characters by pinyin and falls back to compareIBOString. compareIBOString walks
 * both names character by character and compares leading numbers by value. concatPinyinStringArray
 * and isNumeric are the helpers these comparisons share.
 */
package com.obvizo.tingshumi.fantasy.utils;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

public class FileUtils {
  private String path ;

  public String getSDPATH(){
    return path;
  }

  public FileUtils() {
    path = Environment.getExternalStorageDirectory() + "/";

  }

  public FileUtils(String path) {
    this.path = path;
  }

  /**
   * 在SD卡上创建文件
   *
   * @throws IOException
   */
  public File creatSDFile(String fileName) throws IOException {
    // fileName is joined to the root by plain concatenation, and no parent folder is created, so
    // that folder must already exist. An existing file is returned untouched.
    File file = new File(path + fileName);
    file.createNewFile();
    return file;
  }

  /**
   * 在SD卡上创建目录
   */
  public File creatSDDir(String dirName) {
    File dir = new File(path + dirName);
    if (!dir.exists()){
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * 判断文件是否存在
   */
  public boolean isFileExist(String fileName) {
    File file = new File(path + fileName);
    return file.exists();
  }


  /**
   * 将一个InputStream里面的数据写入到SD卡中. path is the folder as given (not joined to the root),
   * ending in "/"; it is created when missing.
   */
  public File writeToSDFromInput(String path, String fileName, InputStream input) {
    File file = null;
    OutputStream output = null;
    try {
      new File(path).mkdirs();
      file = new File(path + fileName);
      output = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      int temp ;
      // The input stream is not closed here. A failed copy answers null.
      while ((temp = input.read(buffer)) > 0) {
        output.write(buffer, 0, temp);
      }
      output.flush();
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
      try {
        if (output != null) output.close();
      } catch (IOException ex) {
      }
      return null;
    }
    Log.v("CopyToSdCard", file.length() + "");
    return file;
  }

  /**
   * 从inputStream中读取数据
   *
   * @throws Exception
   */
  public byte[] readStream(InputStream inStream) throws Exception {
    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len = -1;
    // Reads until the end of the stream and then closes the input, so the caller must not reuse
    // it.
    while ((len = inStream.read(buffer)) != -1) {
      outstream.write(buffer, 0, len);
    }
    outstream.close();
    inStream.close();
    return outstream.toByteArray();
  }

  public List<File> sort() {
    final File file = new File(path);
    // A missing root is created first. If the root still cannot be listed, the result is an empty
    // list.
    if (!file.exists()) {
      file.mkdirs();
    }
    List<File> fileList = new ArrayList<File>();
    File[] f = null;
    if (file.listFiles() != null) {
      f = file.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
          File file = new File(dir.getAbsolutePath() + "/" + filename);
          // The .mp3 test here is case-sensitive, so "a.MP3" is left out of the list.
          return (file.isDirectory() || filename.endsWith(".mp3"));
        }
      });
      // 首字均为汉字时按拼音排序，否则按名称排序
      Arrays.sort(f, new Comparator<File>() {
        @Override
        public int compare(File arg0, File arg1) {
          int result = 0;

          try {
            String a = arg0.getName();
          String b = arg1.getName();

          char stra = arg0.getName().charAt(0);
          char strb = arg1.getName().charAt(0);

          if (stra >= '\u0391' && stra <= '\uffe5' && strb >= '\u0391' && strb <= '\uffe5') {
            String aPinyin = concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(stra));
            String bPinyin = concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(strb));
            result = aPinyin.compareTo(bPinyin);
            if (result == 0) {
              result = compareIBOString(a, b);
            } else {
              Log.v("Result", result + "");
            }
          } else {
            result = arg0.getName().compareTo(arg1.getName());
          }
          } catch (Exception e) {
            e.printStackTrace();
            // Any failure makes the pair compare as equal.
            result = 0;
          }
          return result;
        }
      });

      // Arrays.asList gives a fixed-size view of the array, so callers cannot add or remove
      // entries.
      fileList = Arrays.asList(f);
    }

    return fileList;

  }

  // 拼接一个汉字的全部拼音
  public String concatPinyinStringArray(String[] pinyinArray) {
    // A null or empty array gives an empty string.
    StringBuffer pinyinSbf = new StringBuffer();
    try {
      if (pinyinArray != null && pinyinArray.length > 0) {
        for (int i = 0; i < pinyinArray.length; i++) {
          pinyinSbf.append(pinyinArray[i]);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return pinyinSbf.toString();
  }

  public int compareIBOString(String a, String b) {
    try {
      int minLen = 0;
      if (a.length() > b.length()) {
        minLen = b.length();
      } else {
        minLen = a.length();
      }
      // Only the first min(length) positions are walked. If all of them match by pinyin, the names
      // compare as equal, whatever their lengths.
      for (int i = 0; i < minLen; i++) {
        char stra = a.charAt(i);
        char strb = b.charAt(i);
        if (stra >= '\u0391' && stra <= '\uffe5' && strb >= '\u0391' && strb <= '\uffe5') {
          String aPinyin = concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(stra));
          String bPinyin = concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(strb));

          int result = aPinyin.compareTo(bPinyin);
            if (result != 0) {
              if (result < 0) {
                return -1;
              } else if (result > 0) {
                return 1;
              }
            }
        } else {
          // Reached at the first position where either character lies outside the range, even when
          // the two characters are equal. From there, the rest of each name up to its first dot
          // decides the order. Example: "章5.mp3" against "章12.mp3" reaches index 1 with "5" and
          // "12"; both are numeric, and 5 < 12 gives -1.
          String[] aName = a.substring(i).split("\\."); //有序号的
          String[] bName = b.substring(i).split("\\."); //有序号的
          if (isNumeric(aName[0]) && isNumeric(bName[0])) {
            // An empty piece counts as numeric, and a digit run beyond int range cannot be parsed.
            // In either case parseInt throws, the catch takes it, and the names compare as equal.
            int a1 = Integer.parseInt(aName[0]);
            int b1 = Integer.parseInt(bName[0]);
            if (a1 > b1) {
              return 1;
            } else if (a1 < b1) {
              return -1;
            } else {
              return 0;
            }
          } else {
            return (aName[0].compareTo(bName[0]));
          }

        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * 比较两个数字大小
   */
  public int compareStringToNumber(String a, String b) {
    int result = 0;
    try {
      int a1 = Integer.parseInt(a);
      int b2 = Integer.parseInt(b);
      // Equal numbers give 1, not 0. The method returns 0 only when a string fails to parse.
      if (a1 < b2) {
        return -1;
      } else {
        return 1;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public boolean isNumeric(String str) {
    // The pattern allows zero digits, so the empty string counts as numeric.
    Pattern pattern = Pattern.compile("[0-9]*");
    try {
      Matcher isNum = pattern.matcher(str);
      if (!isNum.matches()) {
        return false;
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

}
