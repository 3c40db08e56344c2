/*
 * Persists the play list as one Java-serialized object in the app-private file save002.mgs. Save
 * overwrites the file with the whole list and Load reads it back, so the list and every Item in it
 * must stay serializable and compatible between the two.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class ItemFileManager {
	static final String TAG = "ItemFileManager";
	static final String FILE_NAME = "save002.mgs";

	
	/**
	 * Any exception is caught and ignored, and the method returns 0 either way. The finally block
	 * closes the file stream again because a failure in writeObject skips the close calls above
	 * it.
	 */
	static int Save(Context context, List<Item> list){
		FileOutputStream outFile = null;
		ObjectOutputStream outObject;
		try {
			outFile = context.openFileOutput(FILE_NAME, context.MODE_PRIVATE);
			outObject = new ObjectOutputStream(outFile);
			outObject.writeObject(list);
			
			outObject.close();
			outFile.close();
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (outFile != null) outFile.close();
			} catch (IOException e) {
			}
		}
		return 0;
	}

	static List<Item> Load(Context context){
	
		FileInputStream inFile = null;
		ObjectInputStream inObject;
		

		// This is the default result: a missing, corrupt or unreadable file leaves this empty list
		// to be returned.
		List<Item> list = new ArrayList<Item>();

		
		
		try{
			inFile = context.openFileInput(FILE_NAME);
			inObject = new ObjectInputStream(inFile);
			
			list = (ArrayList<Item>) inObject.readObject();
			
			inObject.close();
			inFile.close();
		} catch (FileNotFoundException e){
		} catch (StreamCorruptedException e){
		} catch (IOException e){
		} catch (ClassNotFoundException e){
		} finally {
			try {
				if (inFile != null) inFile.close();
			} catch (IOException e) {
			}
		}

		
		return list;
	}

}
