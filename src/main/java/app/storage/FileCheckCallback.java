/*
 * Checks a backup file for its FileCache: b reads, decodes and validates the bytes, flushing
 * pending store data on result 2; c resets the store.
 */
package app.storage;

import java.io.File;
import java.io.FileInputStream;

class FileCheckCallback implements com.umeng.a.v.b_2 {
	final FileCache owner;
	FileCheckCallback(FileCache whose) {owner = whose;}
	
	public void a(File file) {
	}

	public boolean b(File backFile) {
		FileInputStream fis = null;
		byte[] data = null;
		try {
			fis = new FileInputStream(backFile);
			try {
				data = IoUtils.readBytes(fis);
			} finally {
				IoUtils.closeQuietly(fis);
			}
			
			data = owner.processor.decode(data);
			// 1 means the data was rejected; 2 means pending store data should be flushed
			int result = (data == null) ? 1 : FileCache.validate(owner, data);
			if (result == 2) {
				if(owner.store.hasPending()) {
					owner.store.flush();
				}
			}
			// Passes when the owner is finished or validation didn't return 1; any exception
			// returns false.
			return owner.finished || result != 1;
		} catch (Exception e) {
			return false;
		}
	}

	public void c(File file) {
		owner.store.reset();
	}
}
