/*
 * Stand-in for the billing library's launch trial, which no registry serves. The suite's
 * launches are counted in a record store; once MasUrl.MAS_EXPIRATION_LAUNCHES launches are
 * recorded, the trial is over.
 */
package com.brabetix.billing.midp;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class TrialOnLaunches {

	private static final String STORE = "TrialOnLaunches";

	// true, with MasUrl.DISPLAY_MESSAGE on the MIDlet's Display, once the launches are used up
	public static boolean expirationOnLaunches(MIDlet midlet) {
		int launches;
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			launches = store.getNumRecords();
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			// a store that can't be read gives no free launch
			launches = MasUrl.MAS_EXPIRATION_LAUNCHES;
		}
		if (launches < MasUrl.MAS_EXPIRATION_LAUNCHES)
			return false;
		Form expired = new Form(null);
		expired.append(MasUrl.DISPLAY_MESSAGE);
		Display.getDisplay(midlet).setCurrent(expired);
		return true;
	}

	// records this launch
	public static void setIsCheckedExpiration() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			store.addRecord(new byte[1], 0, 1);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}
}
