package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.ui.TextId;

import javax.microedition.lcdui.Image;
import javax.wireless.messaging.SizeExceededException;

class SendMode {
	SendStateInterface stateHandler;
	private PresentationManager presentationManager;

	public SendMode(PresentationManager presentationManagement, SendStateInterface stateHandler) {
		this.presentationManager = presentationManagement;
		this.stateHandler = stateHandler;
	}

	/**
	 * Fails before any thread starts if there is no large image. The send runs in the background,
	 * so the dialog appears without waiting for the result.
	 */
	void handleStateSendMMS() throws IllegalStateException {
		if (stateHandler.getLargeImage() == null) {
			throw new IllegalStateException();
		}
		
		Image pictureIcon = stateHandler.getContactImage();
		
		if (pictureIcon == null) {
			String imageUrl = stateHandler.getContactImageUrl();
			pictureIcon = PictureHandler.getContactPicture(imageUrl);
		}
		
		sendMMSInNewThread();
		
		String[] pictureText = {TextId.getString(5816), stateHandler.getContactName() };	
		presentationManager.setExitAfterDialogEnabled(true);
		presentationManager.showDialog(pictureText, pictureIcon, true, true);
		
	}

	private void sendMMSInNewThread() {
		new Thread(){
			public void run() {
				String[] errorText = null;
				try{
					stateHandler.increaseNbrOfPendingTransfers();
					byte[] largeImage = stateHandler.getLargeImage();
					byte[] audioData = stateHandler.getAudioData();
					// Audio is dropped when it is missing or the message would get too large
					if (audioData == null || (largeImage.length + audioData.length) > 296960) {
						if (largeImage.length > 296960) {
							// Caught below, so nothing is sent and the user is told.
							throw new SizeExceededException("");
						}
						MMSHandler.sendMMS(stateHandler.getContactPhoneNbr(), largeImage, null, 0);
					} else {
						MMSHandler.sendMMS(stateHandler.getContactPhoneNbr(), largeImage, audioData, stateHandler.getRecordedTimeMs());
					}
				} catch (Throwable t) {
					errorText = new String[] { TextId.getString(Configuration.TEXT_OUT_OF_MEMORY) };
				}
				// Placed after the catch so that a failed send still lowers the pending count.
				stateHandler.decreaseNbrOfPendingTransfers();
				// A failed send is shown once the count is lowered, so that an exit waiting for
				// the transfers is not held up by the view update.
				if (errorText != null) {
					presentationManager.showDialogInfo(errorText, false, true);
				}
			}
		}.start();
	}
}
