package com.evdazo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.util.Zip4jConstants;
import net.lingala.zip4j.util.Zip4jUtil;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class ZipUtil {
  
  /**
   * Extracts one file from a zip stream. Returns <code>null</code> if not found
   * @param pZipIn the inputstream containing the zip file
   * @param pEntryName the filepath (using / as a separator even on windows) of the file within the
   *                   zip archive that we want to extract
   * @return
   * @throws IOException
   */
  public static InputStream extractOneFile(InputStream pZipIn, String pEntryName) throws IOException {
    // The returned stream is the zip stream itself positioned at the entry; reading it stops at
    // the end of that entry, and the caller must close it.
    ZipInputStream zipInputStream = new ZipInputStream(pZipIn);
    InputStream returnValue = null;
    while (true){
      ZipEntry entry = zipInputStream.getNextEntry();
      if (entry == null) {
        break;
      }
      if (entry.getName().equals(pEntryName)) {
        returnValue = zipInputStream;
        break;
      }
    }
    return returnValue;
  }
  
  /**
   * Extract a zip file into a directory. Uses zip4j
   * @param pZip
   * @param pTo
   * @throws RuntimeException
   */
  public static void unzip(final File pZip, final File pTo) throws RuntimeException {
    pTo.mkdirs();
    unzip(pZip, new ZipDestinationProvider() {
      @Override
      public File getDestination(String zipEntryName) {
        // Entries that would resolve outside pTo are skipped, since the provider returns null for
        // them.
        return resolveInside(pTo, zipEntryName);
      }
    });
  }
  
  /**
   * Builds the destination of a zip entry within a base directory.
   * Returns <code>null</code> if the entry would end up outside of that directory.
   * @param pBase the directory where to extract
   * @param pEntryName the name of the zip entry
   * @return the destination file, or <code>null</code>
   */
  private static File resolveInside(File pBase, String pEntryName) {
    // Both paths are canonicalised so that "..", symbolic links and redundant separators cannot
    // make a target appear to lie inside the base.
    File targetFile = new File(pBase, pEntryName);
    try {
      String basePath = pBase.getCanonicalPath();
      String targetPath = targetFile.getCanonicalPath();
      // Matching on base plus separator keeps a sibling such as /data/out2 from passing as inside
      // /data/out.
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
        return null;
      }
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    return targetFile;
  }
  
  /**
   * Extract a Zip file content to a destination depending on the Zip.Entry name
   * Uses zip4j
   * @param pZip the zip itself
   * @param pDestinationProvider the file destination provider
   * @throws RuntimeException
   */
  public static void unzip(final File pZip, final ZipDestinationProvider pDestinationProvider) throws RuntimeException {
    try {
      net.lingala.zip4j.core.ZipFile zipFile =
          new net.lingala.zip4j.core.ZipFile(pZip);
      //noinspection unchecked
      for (net.lingala.zip4j.model.FileHeader header : (List<net.lingala.zip4j.model.FileHeader>)zipFile.getFileHeaders()) {
        // Names are trimmed before being given to the provider; a null destination skips the
        // entry.
        File targetFile = pDestinationProvider.getDestination(header.getFileName().trim());
        if (targetFile != null) {
          zipFile.extractFile(header, targetFile.getParentFile().getAbsolutePath(), null,
              targetFile.getName());
        }
      }
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Extract a Zip input stream into a directory
   * @param pZipInput the zip input stream
   * @param pTo the directory where to extract
   * @throws RuntimeException
   */
  public static void unzip(final InputStream pZipInput, final File pTo) throws RuntimeException {
    pTo.mkdirs();
    unzip(pZipInput,
        new ZipDestinationProvider() {
          @Override
          public File getDestination(String zipEntryName) {
            return resolveInside(pTo, zipEntryName);
          }
        });
  }
  
  /**
   * Extract a Zip file content to a destination depending on the Zip.Entry name
   * Uses {@link java.util.zip.ZipInputStream}.
   * @param pZipInput the zip file itself, represented as an input stream
   * @param pDestinationProvider the file destination provider
   * @throws RuntimeException
   */
  public static void unzip(final InputStream pZipInput, final ZipDestinationProvider pDestinationProvider) throws RuntimeException {
    try {
      ZipInputStream zipInputStream = new ZipInputStream(pZipInput);
      ZipEntry entry;
      while ((entry = zipInputStream.getNextEntry()) != null) {
        File targetFile = pDestinationProvider.getDestination(entry.getName().trim());
        if (targetFile != null) {
          OutputStream outputStream = null;
          try {
            // The untrimmed name is checked, so a name of spaces passes this check and becomes an
            // empty trimmed name.
            if (StringUtil.isEmpty(entry.getName())) {
              throw new IllegalArgumentException("MALFORMED");
            }
            if (entry.isDirectory()) {
              targetFile.mkdirs();
            }
            else {
              targetFile.getParentFile().mkdirs();
              outputStream = new FileOutputStream(targetFile);
              IOUtils.copy(zipInputStream, outputStream);
            }
          }
          finally {
            IOUtils.closeQuietly(outputStream);
          }
        }
        // Called even for skipped entries, so the stream advances past data that was not written.
        zipInputStream.closeEntry();
      }
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Get info about a Zip file
   * @param pZip : Zip file from which we'll get info
   * @return info on the Zip file
   * @throws RuntimeException
   */
  public static List<ZipEntryInfo> getInfo(File pZip) {
    // A missing or empty file yields an empty list instead of a zip4j error.
    if (!pZip.exists() || pZip.length() == 0) {
      return Collections.emptyList();
    }
    List<ZipEntryInfo> items = new ArrayList<ZipEntryInfo>();
    
    
    try {
      net.lingala.zip4j.core.ZipFile zipFile =
          new net.lingala.zip4j.core.ZipFile(pZip);
      //noinspection unchecked
      for (net.lingala.zip4j.model.FileHeader header : (List<net.lingala.zip4j.model.FileHeader>)zipFile.getFileHeaders()) {
        // A time of -1 means no timestamp, and the date is left null.
        Date zipEntryDate = (header.getLastModFileTime() != -1 ? new Date(Zip4jUtil.dosToJavaTme(header.getLastModFileTime())) : null);
        
        ZipEntryInfo item = new ZipEntryInfo(
            header.getFileName().trim(), // item name
            header.getUncompressedSize(), //  size
            zipEntryDate, // date
            header.getCrc32()); // crc

        // decode the file attributes
        byte [] fileAttributes = header.getExternalFileAttr();
        if (fileAttributes != null) {
          // Only the first attribute byte is examined, and only the listed combinations set flags;
          // any other value leaves all flags false.
          switch (fileAttributes[0]) {
            case 0x01:
              item.setReadOnly(true);
              break;
            case 0x02:
              item.setHidden(true);
              break;
            case 0x03:
              item.setReadOnly(true);
              item.setHidden(true);
              break;
            case 0x12:
              item.setHidden(true);
              break;
            case 0x20:
            case 0x30:
              item.setArchive(true);
              break;
            case 0x21:
              item.setReadOnly(true);
              item.setArchive(true);
              break;
            case 0x23:
              item.setReadOnly(true);
              item.setArchive(true);
              item.setHidden(true);
              break;
            case 0x26:
              item.setReadOnly(true);
              item.setSystem(true);
              item.setHidden(true);
              break;
            case 0x22:
            case 0x32:
              item.setArchive(true);
              item.setHidden(true);
              break;
          }
        }
        items.add(item);
      }
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    return items;
  }

  /**
   * Retrieves the list of all the root directories in the input stream that belongs to a ZIP file
   * @param pZipIn the input stream that belongs to the ZIP file to inspect.
   *               This ZIP stream can be provided by {@link com.evdazo.util.ZipUtil#zipAsStream(Set)} or {@link com.evdazo.util.ZipUtil#zipAsStream(File)}.
   * @return the list of roots directory names in the ZIP file
   */
  public static List<String> getRootDirectories(ZipInputStream pZipIn) {
    List<String> result = new ArrayList<>();
    boolean isFinish = false;
    ZipEntry entry;
    try {
      
      while (!isFinish) {
        // Reads the stream to its end; the stream is not closed here.
        if ((entry = pZipIn.getNextEntry()) != null) {
          if (entry.isDirectory()) {
            // only keep entries that are root (directories) by counting the number of "/". If no "/" is found
            // or only one at the end (i.e. class/), then it's a root.
            if (entry.getName().substring(0, entry.getName().length() - 1).lastIndexOf('/') < 1) {
              // remove the ending / in the directory name
              result.add(entry.getName().substring(0, entry.getName().length() - 1));
            }
          }
        } else {
          isFinish = true;
        }
      }
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    return result;
  }
  
  /**
   * Zip a unique file
   * @param pFileToZip file to Zip
   * @return the file corresponding to the zipped file
   */
  public static File zip(File pFileToZip) {
    // A directory keeps its full name, a file loses its extension, so report.txt becomes
    // report.zip beside the original.
    File zipFile = new File(pFileToZip.getParentFile(), (pFileToZip.isDirectory() ? pFileToZip.getName() : FilenameUtils.getBaseName(
        pFileToZip.getName())) + ".zip");
    zip(Collections.singleton(pFileToZip), zipFile);
    return zipFile;
  }
  
  /**
   * Zip a unique file, indicate its destination
   * @param pFileToZip file to Zip
   * @param pZippedTo the destination file
   * @return files that were not zipped
   */
  public static Set<File> zip(File pFileToZip, File pZippedTo) {
    return zip(Collections.singleton(pFileToZip), pZippedTo);
  }
  
  /**
   * Zip multiple files, indicate its destination
   * @param pFilesToZip files to Zip
   * @param pZippedTo the destination file
   * @return files that were not zipped
   */
  public static Set<File> zip(Set<File> pFilesToZip, File pZippedTo) {
    try {
      pZippedTo.getParentFile().mkdirs();
      net.lingala.zip4j.core.ZipFile zipFile =
          new net.lingala.zip4j.core.ZipFile(pZippedTo);
      // Missing files are reported back instead of failing the whole archive.
      Set<File> errors = new HashSet<File>();
      ArrayList<File> existingFilesToZip = new ArrayList<File>();
      for (File file : pFilesToZip) {
        if (!file.exists()) {
          errors.add(file);
        }
        else {
          existingFilesToZip.add(file);
        }
      }
      net.lingala.zip4j.model.ZipParameters parameters = new net.lingala.zip4j.model.ZipParameters();
      parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
      parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_MAXIMUM);
      zipFile.addFiles(existingFilesToZip, parameters);
      return errors;
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Puts the set of file in the ZIP stream.
   * Does not close the outputStream.
   * @param pFilesToZip files to Zip
   * @param pZippedTo the destination stream
   */
  public static void zip(Set<File> pFilesToZip, OutputStream pZippedTo) {
    // The ZipOutputStream is finished but not closed, so the central directory is written while
    // pZippedTo stays open.
    ZipOutputStream out = new ZipOutputStream(pZippedTo);
    for (File file : pFilesToZip) {
      // Entry names are taken relative to each file's parent directory, so a directory is stored
      // under its own name as the root.
      int destPathOffset = file.getParentFile().getAbsolutePath().length() + 1;
      addFileInZip(file, out, destPathOffset, null);
    }
    try {
      out.finish();
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Zip a unique file as an InputStream
   * @param pFileToZip file to Zip
   * @return file as an InputStream
   */
  public static InputStream zipAsStream(File pFileToZip) {
    // put the steam in memory
    ByteArrayInputStream in = new ByteArrayInputStream(zipAsByteArray(pFileToZip));
    return in;
  }
  
  /**
   * Zip multiple files as an InputStream
   * @param pFilesToZip files to Zip
   * @return files as an InputStream
   */
  public static InputStream zipAsStream(Set<File> pFilesToZip) {
    // put the steam in memory
    ByteArrayInputStream in = new ByteArrayInputStream(zipAsByteArray(pFilesToZip));
    return in;
  }
  
  /**
   * Zip a unique file, as a byte array
   * @param pFileToZip file to Zip
   * @return zip corresponding to the file set
   */
  public static byte[] zipAsByteArray(File pFileToZip) {
    return zipAsByteArray(Collections.singleton(pFileToZip));
  }
  
  /**
   * Zip multiple files, as a byte array
   * @param pFilesToZip files to Zip
   * @return zip corresponding to the file set
   */
  public static byte[] zipAsByteArray(Set<File> pFilesToZip) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    zip(pFilesToZip, out);
    return out.toByteArray();
  }
  
  /**
   * Adds a file to the zip archive. If the file is a directory, then the files in that directory
   * are added recursively.
   * @param pFileToAdd
   * @param pZipOut
   * @param pDestPathOffset
   * @param pExistingZipEntries
   */
  private static Set<String> addFileInZip(File pFileToAdd, ZipOutputStream pZipOut, int pDestPathOffset, Set<String> pExistingZipEntries) {
    Set<String> added = new HashSet<String>();
    if (!pFileToAdd.exists()) {
      return added;
    }
    try {
      // Backslashes become forward slashes as zip names require, and directories get a trailing
      // slash so readers treat them as folders.
      ZipEntry entry = new ZipEntry(pFileToAdd.getAbsolutePath().substring(pDestPathOffset).replace('\\', '/') + (pFileToAdd.isDirectory()
          ? "/"
          : ""));
      // An already present name is skipped together with everything below it.
      if (pExistingZipEntries != null && pExistingZipEntries.contains(entry.getName())) {
        return added;
      }
      entry.setTime(pFileToAdd.lastModified());
      pZipOut.putNextEntry(entry);
      added.add(entry.getName());
      if (pFileToAdd.isDirectory()) {
        pZipOut.closeEntry();
        // listFiles can return null if the directory cannot be read.
        for (File f : pFileToAdd.listFiles()) {
          Set<String> res = addFileInZip(f, pZipOut, pDestPathOffset, pExistingZipEntries);
          added.addAll(res);
        }
      }
      else {
        FileInputStream in = new FileInputStream(pFileToAdd);
        try {
          IOUtils.copy(in, pZipOut);
        }
        finally {
          IOUtils.closeQuietly(in);
          pZipOut.closeEntry();
        }
      }
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    return added;
  }
  
  /**
   * Removes files from Zip.
   * @param pZipFile
   * @param pFilesProvider
   */
  public static void removeFromZip(File pZipFile, ZipFileToRemoveProvider pFilesProvider) {
    if (!pZipFile.exists() || pZipFile.length() == 0) {
      return;
   }
    try {
      net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(pZipFile);
      //noinspection unchecked
      for (net.lingala.zip4j.model.FileHeader header : new ArrayList<net.lingala.zip4j.model.FileHeader>(
          (List<net.lingala.zip4j.model.FileHeader>)zipFile.getFileHeaders())) {
        String fileName = header.getFileName().trim();
        if (pFilesProvider.getMustRemove(fileName)) {
          zipFile.removeFile(header);
        }
      }
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }

  }

  /**
   * Zip a single file.
   * This does not use zip4j.
   * @param pFileToZip the file to be zipped
   * @param pWhereToZip the full path of the Zip file to create
   * @throws IOException
   */
  public static void zipOneFile(File pFileToZip, File pWhereToZip) throws IOException {
    // Streams are closed only on success; an exception leaves the input and output files open.
    final int BUFFER_SIZE = 1024;
    byte[] buffer = new byte[BUFFER_SIZE];
    ZipOutputStream zipOutputStream = null;
    FileOutputStream fileOutputStream = new FileOutputStream(pWhereToZip);
    zipOutputStream = new ZipOutputStream(fileOutputStream);
    zipOutputStream.putNextEntry(new ZipEntry(pFileToZip.getName()));
    FileInputStream inputStream = new FileInputStream(pFileToZip);
    int length;
    while ((length = inputStream.read(buffer)) > 0){
      zipOutputStream.write(buffer, 0, length);
    }
    inputStream.close();
    zipOutputStream.closeEntry();
    zipOutputStream.close();
  }
}
