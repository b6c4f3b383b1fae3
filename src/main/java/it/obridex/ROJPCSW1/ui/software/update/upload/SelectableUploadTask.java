/*
 * Holds normal and recovery PCS firmware images and uploads the selected one, which defaults to
 * normal. execute looks up the bytes for the selection, sets the PCS strategy and uploads them
 * under the variant's boot name. To send the recovery image, call setSelected before execute.
 */
package it.obridex.ROJPCSW1.ui.software.update.upload;

import app.firmware.FirmwareType;
import firmware.upload.UploadController;
import firmware.upload.UploadStrategyFactory;
import firmware.upload.UploadTarget;

import it.obridex.FertiSystem.R;

import java.util.HashMap;

public class SelectableUploadTask extends UploadTask{

	private HashMap<FirmwareType, byte[]> firmwareByVariant;
	/**
	 * Selecting any type other than normal or recovery finds no entry, so execute throws.
	 */
	private FirmwareType selected = FirmwareType.normal;

	public SelectableUploadTask(UploadContext context,
	                            byte[] normalVariant,
	                            byte[] recoveryVariant){
		super(context);
		firmwareByVariant = new HashMap<>();
		firmwareByVariant.put(FirmwareType.normal, normalVariant);
		firmwareByVariant.put(FirmwareType.recovery, recoveryVariant);
	}

	@Override
	public void execute(){
		UploadController connection = context.getConnection();
		UploadStrategyFactory strategyFactory = context.getStrategyFactory();
		final byte[] firmware = firmwareByVariant.get(selected);
		// A missing image, whether from a null constructor argument or an unmapped type, throws
		// before the strategy is set, so the connection is left untouched.
		if(firmware == null) throw new IllegalStateException("No firmware found for selected one");
		connection.setStrategy(strategyFactory.createStrategy(UploadTarget.pcs));
		connection.startUpload(selected.toBootName(), firmware);
	}

	public void setSelected(final FirmwareType selected){
		this.selected = selected;
	}

	@Override
	public int getTitleResId(){
		return R.string.update_upload_pcs;
	}

	public FirmwareType getSelected(){
		return selected;
	}
}
