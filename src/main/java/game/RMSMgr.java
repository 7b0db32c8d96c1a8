/*
 * A small key-value store on the MIDP record store (RMS), built from two record stores. The data
 * store `dbName` holds the raw values. The title store `titleName` holds index entries of the form
 * "store~key~id" that map each key to its data record ID. Every save and get first calls findID,
 * which scans the title store. A save then adds or overwrites the data record, and after that adds
 * or rewrites the title entry. An update rewrites the title entry found through the `titleID`
 * field, which findID set, so findID must run before that second step.
 */
package game;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class RMSMgr {

	/**
	 * Name of the store holding values; setDbName changes it for later calls only.
	 */
	private String dbName = "lq_3dvr46_db";
	/**
	 * Name of the store holding the key-to-ID index entries.
	 */
	private String titleName = "lq_3dvr46_title";

	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach it.
	 */
	private static RMSMgr instance = new RMSMgr();

	private RMSMgr() {

	}

	public static RMSMgr getInstance() {
		return instance;
	}

	/** 形成一个title record的内容 */
	private String newTitle(String db, String title, int id) {
		// Example: newTitle("T", "score", 3) gives "T~score~3". The save methods pass titleName as
		// the first part.
		return "" + db + "~" + title + "~" + id;
	}

	/**
	 * Deletes both stores outright; any exception, such as a store that does not exist, is
	 * swallowed.
	 */
	public void clearAllRecord() {
		try {
			RecordStore.deleteRecordStore(dbName);
		} catch (Exception ex) {
		}
		try {
			RecordStore.deleteRecordStore(titleName);
		} catch (Exception ex) {
		}
	}

	/** 通过title record的内容，获取存储record的关键字 */
	private String getKeyFromTitle(String t) {
		// Takes the text between the first and second '~'. For "T~score~3": p1 = 2, p2 = 7, giving
		// "score". A key that contains '~' therefore cannot be matched.
		int p1 = t.indexOf('~') + 1;
		int p2 = t.indexOf('~', p1);

		return t.substring(p1, p2);
	}

	/** 通过title record的内容，获取存储record的ID */
	public int getIDFromTitle(String t) {
		// Takes everything after the last '~'. For "T~score~3", p1 = 8 and the result is 3.
		int p1 = t.lastIndexOf('~') + 1;
		String strID = t.substring(p1, t.length());
		return Integer.parseInt(strID);
	}

	/** 通过关键字，获取一个字符串，若无此字符串，返回null */
	public String getRmsString(String key) {
		RecordStore rs = null;
		String str = null;
		// Returns null both when the key is absent and when any RMS call throws.
		int id = findID(key);
		try {
			if (id != NOT_FIND) {
				rs = RecordStore.openRecordStore(dbName, true);
				byte[] data = rs.getRecord(id);
				str = new String(data);
			}
		} catch (Exception e) {
		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
		return str;
	}

	/** 通过关键字，获取一个字节数组，若无此数组，返回null */
	public byte[] getRmsByte(String key) {
		byte[] data = null;
		RecordStore rs = null;
		int id = findID(key);
		try {
			if (id != NOT_FIND) {
				rs = RecordStore.openRecordStore(dbName, true);
				data = rs.getRecord(id);

			}
		} catch (Exception e) {
		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
		return data;
	}

	/** 通过关键字，获取一个int数组，若无此数组，返回null */
	public int[] getRmsIntArray(String key) {
		RecordStore rs = null;
		byte[] data = null;
		int id = findID(key);
		try {
			if (id != NOT_FIND) {
				rs = RecordStore.openRecordStore(dbName, true);
				data = rs.getRecord(id);
			}
		} catch (Exception e) {
		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
		// 将字节数组转换成容纳integer的数组
		int[] array = null;
		if (data != null) {
			// Rebuilds big-endian ints, four bytes each; trailing bytes beyond a multiple of 4 are
			// dropped. The first byte is left unmasked so its sign carries into the top bits.
			// Example: bytes 00 00 01 2C give 300.
			array = new int[data.length / 4];
			for (int i = 0; i < array.length; i++) {
				array[i] = data[i * 4 + 0] << 24
						| (data[i * 4 + 1] & 0xff) << 16
						| (data[i * 4 + 2] & 0xff) << 8 | (data[i * 4 + 3]
						& 0xff);
			}
		}

		return array;
	}

	/** 存放一个int数组 */
	public void saveRmsIntArray(String key, int[] data) {
		RecordStore rs = null;
		int id = findID(key);
		boolean isExist = false;
		// Each int becomes four big-endian bytes, the layout getRmsIntArray reads. For example 300
		// becomes 00 00 01 2C. An empty array writes a zero-length record.
		byte[] byteArray = new byte[data.length * 4];
		for (int i = 0; i < data.length; i++) {
			byteArray[i * 4 + 0] = (byte) ((data[i] >> 24) & 0xff);
			byteArray[i * 4 + 1] = (byte) ((data[i] >> 16) & 0xff);
			byteArray[i * 4 + 2] = (byte) ((data[i] >> 8) & 0xff);
			byteArray[i * 4 + 3] = (byte) (data[i] & 0xff);
		}
		try {
			rs = RecordStore.openRecordStore(dbName, true);
			// addRecord returns the new data record ID, which the title entry stores.
			if (id == NOT_FIND) {
				id = rs.addRecord(byteArray, 0, byteArray.length);
			} else {
				isExist = true;
				rs.setRecord(id, byteArray, 0, byteArray.length);
			}
		} catch (Exception e) {

		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
		// 将title内容更新
		// A value that could not be written gets no title.
		if (id == NOT_FIND)
			return;
		try {
			rs = RecordStore.openRecordStore(titleName, true);
			byte[] title = newTitle(titleName, key, id).getBytes();
			// `titleID` still holds the title record that the findID call at the start of this
			// method matched.
			if (isExist) {
				// Updated in place in the title record that findID matched.
				rs.setRecord(titleID, title, 0, title.length);
			} else {
				rs.addRecord(title, 0, title.length);
			}
		} catch (Exception e) {

		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
	}

	/** 显示所有持久化记录 */
	public void listAllTitle() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(titleName, true);
			// Enumerates every title record with no filter or order; the true argument keeps the
			// enumeration in step with store changes.
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			System.out
					.println("---------------listAllTitle()---------------------");

			// 将字节数组转换为字符串显示
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] bytes = rs.getRecord(id);
				String data = new String(bytes);
				String keystr = getKeyFromTitle(data);
				System.out.println("[" + id + "][" + keystr + "][" + data + "]");
			}
			System.out
					.println("-------------------------------------------------");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * RMS record IDs start at 1, so -1 never clashes with a real record ID.
	 */
	public static final int NOT_FIND = -1;

	/** The record ID of the title that the last findID matched. */
	private int titleID = NOT_FIND;

	/** 检查给定的key值是否存在，若存在获取其对应的id值，若不存在返回NOT_FIND */
	private int findID(String key) {
		// A linear scan over every title record, so lookups grow with the number of keys stored.
		int id = NOT_FIND;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(titleName, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			String data;
			while (re.hasNextElement()) {
				// `id` holds the title record ID here; it only becomes the data record ID at the
				// match below.
				id = re.nextRecordId();
				byte[] bytes = rs.getRecord(id);
				data = new String(bytes);
				String keystr = getKeyFromTitle(data);

				if (keystr.equals(key)) {
					// 找到所需的id
					titleID = id;
					// The value returned is the data-store ID parsed from the entry, not the title
					// record's own ID.
					id = getIDFromTitle(data);
					return id;
				}
			}
			// Reached when no entry matches, so the last scanned title ID is not returned by
			// mistake.
			id = NOT_FIND;
		} catch (Exception e) {
			e.printStackTrace();
			id = NOT_FIND;
		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}

		return id;
	}

	/** 存放一个字符串 */
	public void saveRmsString(String key, String value) {
		RecordStore rs = null;
		int id = findID(key);
		boolean isExist = false;
		// Encoded with the platform default charset, the same one getRmsString uses to decode.
		byte[] data = value.getBytes();

		try {
			rs = RecordStore.openRecordStore(dbName, true);
			if (id == NOT_FIND) {
				id = rs.addRecord(data, 0, data.length);
			} else {
				isExist = true;
				rs.setRecord(id, data, 0, data.length);
			}
		} catch (Exception e) {

		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
		// 将title内容更新
		// A value that could not be written gets no title.
		if (id == NOT_FIND)
			return;
		try {
			rs = RecordStore.openRecordStore(titleName, true);
			byte[] title = newTitle(titleName, key, id).getBytes();

			if (isExist) {
				// Overwrites the matched entry rather than adding a duplicate for the same key.
				rs.setRecord(titleID, title, 0, title.length);
			} else {
				rs.addRecord(title, 0, title.length);
			}
		} catch (Exception e) {

		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
	}

	/** 存放一个byte数组 */
	public void saveRmsByte(String key, byte[] data) {
		RecordStore rs = null;
		// The same add-or-overwrite flow as saveRmsString, with the bytes stored as given.
		int id = findID(key);
		boolean isExist = false;

		try {
			rs = RecordStore.openRecordStore(dbName, true);

			if (id == NOT_FIND) {
				id = rs.addRecord(data, 0, data.length);
			} else {
				isExist = true;
				rs.setRecord(id, data, 0, data.length);
			}
		} catch (Exception e) {

		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
		// 将title内容更新
		// A value that could not be written gets no title.
		if (id == NOT_FIND)
			return;
		try {
			rs = RecordStore.openRecordStore(titleName, true);
			byte[] title = newTitle(titleName, key, id).getBytes();
			if (isExist) {
				rs.setRecord(titleID, title, 0, title.length);
			} else {
				rs.addRecord(title, 0, title.length);
			}
		} catch (Exception e) {

		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Records already written stay in the old store; later lookups use only the new name.
	 */
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * Changing this points findID at a different index, so keys saved under the old name are not
	 * found.
	 */
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

}
