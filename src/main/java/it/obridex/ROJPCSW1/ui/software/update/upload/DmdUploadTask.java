/*
 * Uploads DMD firmware. execute sets the DMD upload strategy on the shared connection, then starts
 * the upload under a file name that DmdFileNamer derives from dmdVersion.
 */
package it.obridex.ROJPCSW1.ui.software.update.upload;

import app.firmware.download.naming.DmdFileNamer;
import firmware.upload.UploadController;
import firmware.upload.UploadStrategyFactory;
import firmware.upload.UploadTarget;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.model2.VersionNumber;

/**
 * Uploads DMD firmware under a file name derived from its DMD version.
 */
public class DmdUploadTask extends UploadTask{

	private VersionNumber dmdVersion;
	private byte[] firmware;
	private DmdFileNamer fileNamer = new DmdFileNamer();

	public DmdUploadTask(UploadContext context,
	                     VersionNumber dmdVersion,
	                     byte[] firmware){
		super(context);
		this.dmdVersion = dmdVersion;
		this.firmware = firmware;
	}

	@Override
	public void execute(){
		UploadController connection = context.getConnection();
		UploadStrategyFactory strategyFactory = context.getStrategyFactory();
		final String fileName = fileNamer.fileName(dmdVersion);
		// The strategy is set before startUpload so that the upload goes to the DMD target rather
		// than to any strategy a previous task left on the connection.
		connection.setStrategy(strategyFactory.createStrategy(UploadTarget.dmd));
		connection.startUpload(fileName, firmware);
	}

	@Override
	public int getTitleResId(){
		return R.string.update_upload_dmd;
	}
}
