/*
 * Uploads PCS firmware through the shared connection with the PCS strategy. It always uses the
 * file name of the notRecoverable boot type.
 */
package it.obridex.ROJPCSW1.ui.software.update.upload;

import firmware.upload.UploadController;
import firmware.upload.UploadStrategyFactory;
import firmware.upload.UploadTarget;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.model2.BootType;

public class PcsUploadTask extends UploadTask{

	private byte[] firmware;

	public PcsUploadTask(UploadContext context,
	                     byte[] firmware){
		super(context);
		this.firmware = firmware;
	}

	@Override
	public void execute(){
		UploadController connection = context.getConnection();
		UploadStrategyFactory strategyFactory = context.getStrategyFactory();
		// The target name is fixed by the boot type and does not depend on the firmware bytes
		// passed in.
		final String fileName = BootType.notRecoverable.getFirmwareFile();
		connection.setStrategy(strategyFactory.createStrategy(UploadTarget.pcs));
		connection.startUpload(fileName, firmware);
	}

	@Override
	public int getTitleResId(){
		return R.string.update_upload_pcs;
	}
}
