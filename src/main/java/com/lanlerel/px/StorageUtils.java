/*
 * Lists the storage volumes of the activity that JniLib holds, each as its absolute directory path
 * and whether it is removable, so callers get plain data rather than platform volume objects.
 */
package com.lanlerel.px;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils
{
	/**
	 * An immutable pair of one volume's directory path and its removable flag; getStorageList
	 * makes one for each volume that has a directory.
	 */
	public static class StorageInfo
	{
		public final String path;
		public final boolean removable;

		public StorageInfo(String path, boolean removable)
		{
			this.path = path;
			this.removable = removable;
		}
	}

	/** The device's mounted storage volumes; empty before Android 11, which cannot name their dirs. */
	public static List<StorageInfo> getStorageList()
	{
		List<StorageInfo> list = new ArrayList<StorageInfo>();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
			return list;
		StorageManager storageManager = (StorageManager) JniLib.getActivity().getSystemService(Context.STORAGE_SERVICE);
		for (StorageVolume volume : storageManager.getStorageVolumes())
		{
			// Only a mounted volume has a directory.
			File dir = volume.getDirectory();
			if (dir != null)
				list.add(new StorageInfo(dir.getAbsolutePath(), volume.isRemovable()));
		}
		return list;
	}
}
