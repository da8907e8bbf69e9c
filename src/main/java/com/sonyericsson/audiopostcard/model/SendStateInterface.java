/*
 * Supplies a send's contact details, image, audio and recorded length, and lets the sender count
 * pending transfers.
 */
package com.sonyericsson.audiopostcard.model;

import javax.microedition.lcdui.Image;

interface SendStateInterface {

	Image getContactImage();
	
	String getContactImageUrl();

	byte[] getLargeImage();

	byte[] getAudioData();

	String getContactPhoneNbr();

	long getRecordedTimeMs();

	String getContactName();
	
	void increaseNbrOfPendingTransfers();
	
	void decreaseNbrOfPendingTransfers();
}
