package com.sonyericsson.audiopostcard.model;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Album image index number handler. Stores the last used number that past as image file name suffix
 * which numbers the image.
 */
class PhotoIndexHandler {
    /** Name of the record store holding the album image index number. */
    private static final String ALBUM_IMAGE_SUFFIX = "Album_Image_Suffix";

    /** The lowest valid album image file name suffix. */
    private static final String DEFAULT_SUFFIX = "000";

    /**
     * Get the next possible album suffix.
     *
     * @return Number, starting from 1
     */
    public static String getFileSuffix() {
        // A null record means none was stored or the store could not be read, so counting starts
        // from DEFAULT_SUFFIX, giving "001". A stored "041" gives "042". A record that is not a
        // number makes parseInt throw NumberFormatException.
        String record = getRecord();

        int value = 0;

        if (record == null) {
            value = Integer.parseInt(DEFAULT_SUFFIX) + 1;
        } else {
            value = Integer.parseInt(record) + 1;
        }

        return appendZeros(String.valueOf(value));
    }

    /**
     * Appends zeros to a number. If the length of the string is equal or more than the default
     * length, no changes are made.
     *
     * @param record
     *            The number represented as a String, for example "1"
     * @return A three character String of a number, for example "001".
     */
    private static String appendZeros(String record) {
        // Only pads, never truncates. "7" becomes "007", while "1000" (after "999") is returned
        // unchanged as four characters.
        if (record.length() >= DEFAULT_SUFFIX.length()) {
            // No changes needed to the string
            return record;
        }
        while (DEFAULT_SUFFIX.length() > record.length()) {
            record = new StringBuffer("0").append(record).toString();
        }
        return record;
    }

    /**
     * Set the album image file suffix.
     *
     * @param suffix
     *            number that past as image file name suffix
     * @return true if the suffix was stored,
     *          false if it was null or could not be stored
     */
    public static boolean setFileSuffix(String suffix) {

        RecordStore recordStore = null;
        boolean result = true;

        byte[] record =  (suffix != null) ? suffix.getBytes() : null;

        if (record == null) {

            return false;
        }

        try {
            recordStore = getRecordStore();
            if (recordStore == null) {
                return false;
            }

            // The first call adds the only record and later calls overwrite it, so the store keeps
            // a single value.
            if (recordStore.getNumRecords() <= 0) {
                recordStore.addRecord(record, 0, record.length);

            } else {

                // The latest record's ID is taken to be one below the next ID the store will
                // assign.
                recordStore.setRecord(
                        recordStore.getNextRecordID() - 1, suffix.getBytes(), 0, record.length);
            }

        } catch (RecordStoreNotOpenException nsroe) {
            result = false;
        } catch (InvalidRecordIDException iride) {
            result = false;
        } catch (RecordStoreException rse) {
            result = false;
        } finally {
            closeRecordStore(recordStore);
        }
        return result;
    }

    /**
     * Get the current suffix record.
     *
     * @return the last used file name suffix or null if not found.
     */
    private static String getRecord() {
        byte[] record = null;
        RecordStore recordStore = null;

        try {
            recordStore = getRecordStore();

            if (recordStore != null) {

                if (recordStore.getNumRecords() > 0) {

                    // Same ID rule as setFileSuffix, so the most recently added record is read.
                    record = recordStore.getRecord(
                            recordStore.getNextRecordID() - 1);
                }
            }
        } catch (RecordStoreNotOpenException nsroe) {

        } catch (InvalidRecordIDException iride) {

        } catch (RecordStoreException rse) {

        } finally {
            closeRecordStore(recordStore);
        }
        return ((record != null) ? new String(record) : null);
    }

    /**
     * Get the record store for the suffix.
     *
     * @return the record store or null if it could not be found
     * or created.
     */
    private static RecordStore getRecordStore() {
        RecordStore recordStore = null;

        try {
            // Passing true creates the store on first use.
            recordStore = RecordStore.openRecordStore(ALBUM_IMAGE_SUFFIX, true);

        } catch (RecordStoreNotFoundException rsnfe) {
        } catch (RecordStoreException rse) {
        }
        return recordStore;
    }

    /**
     * Closes a record store opened by getRecordStore, if any.
     *
     * @param recordStore the record store or null
     */
    private static void closeRecordStore(RecordStore recordStore) {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException rse) {
        }
    }

}
