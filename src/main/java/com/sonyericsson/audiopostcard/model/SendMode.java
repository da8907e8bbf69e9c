package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.ui.TextId;

import javax.microedition.lcdui.Image;
import javax.wireless.messaging.SizeExceededException;

class SendMode {
	SendStateInterface stateHandler;
	private PresentationManager presentationManager;

	public SendMode(PresentationManager presentationManager, SendStateInterface stateHandler) {
		this.presentationManager = presentationManager;
		this.stateHandler = stateHandler;
	}

	/**
	 * Fails before any thread starts if there is no large image. The send runs in the background,
	 * so the dialog appears without waiting for the result. The dialog is set before the send
	 * starts, so that a failed send, told in the dialog's place, is never replaced by it.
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
		
		String[] pictureText = {TextId.getString(Configuration.TEXT_SENDING_PICTURE), stateHandler.getContactName() };	
		presentationManager.setExitAfterDialogEnabled(true);
		presentationManager.showDialog(pictureText, pictureIcon, true, false);
		
		sendMMSInNewThread();
		presentationManager.requestUpdateViews();
		
	}

	private void sendMMSInNewThread() {
		new Thread(){
			public void run() {
				try{
					stateHandler.increaseNbrOfPendingTransfers();
					byte[] largeImage = stateHandler.getLargeImage();
					byte[] audioData = stateHandler.getAudioData();
					// Audio is dropped when it is missing or the message would get too large
					if (audioData == null || (largeImage.length + audioData.length)
							> Configuration.MAX_MMS_ATTACHMENT_SIZE_BYTES) {
						if (largeImage.length > Configuration.MAX_MMS_ATTACHMENT_SIZE_BYTES) {
							// Caught below, so nothing is sent and the user is told.
							throw new SizeExceededException("");
						}
						MMSHandler.sendMMS(stateHandler.getContactPhoneNbr(), largeImage, null, 0);
					} else {
						MMSHandler.sendMMS(stateHandler.getContactPhoneNbr(), largeImage, audioData, stateHandler.getRecordedTimeMs());
					}
				} catch (Throwable t) {
					// Told by the next view update, as the dialog that ends the program: in place
					// of the sending dialog if that is not shown yet, otherwise after it.
					String[] errorText = { TextId.getString(Configuration.TEXT_OUT_OF_MEMORY) };
					presentationManager.showDialogInfo(errorText, true, false);
				}
				// Placed after the catch so that a failed send still lowers the pending count.
				stateHandler.decreaseNbrOfPendingTransfers();
			}
		}.start();
	}
}
