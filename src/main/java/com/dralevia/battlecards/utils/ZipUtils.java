package com.dralevia.battlecards.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {


	public static Array<FileHandle> unzip(byte[] zip, String directory) {
		Array<FileHandle> handles = new Array<>();

		byte[] buffer = new byte[1024];

		try{
			ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip));

			ZipEntry ze = zis.getNextEntry();

			while(ze != null) {

				if(!ze.isDirectory()) {

					String fileName = ze.getName();

					// macOS metadata entries are skipped.
					if(fileName.contains("__MACOSX") || fileName.contains("DS_Store")) {
						ze = zis.getNextEntry();
						continue;
					}

					// entries are flattened into the target directory
					String name = fileName.substring(0, fileName.lastIndexOf(".")).substring(fileName.lastIndexOf("/") + 1);
					String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
					String path = directory + File.separator + name + "." + ext;

					FileHandle fileHandle = Gdx.files.local(path);

					// Entries whose canonical path leaves the target directory are skipped.
					if(!isInsideDirectory(Gdx.files.local(directory).file(), fileHandle.file())) {
						ze = zis.getNextEntry();
						continue;
					}

					FileOutputStream fos = new FileOutputStream(fileHandle.file());

					int len;

					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}

					fos.close();

					handles.add(fileHandle);
				}

				ze = zis.getNextEntry();
			}

			zis.close();
		}catch(IOException ex){
			ex.printStackTrace();
		}

		return handles;
	}

	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling like "dir2" from matching the base "dir".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

}
