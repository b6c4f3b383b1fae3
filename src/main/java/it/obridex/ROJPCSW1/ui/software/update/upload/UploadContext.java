/*
 * Supplies the upload connection and strategy factory that the upload tasks read when they
 * execute.
 */
package it.obridex.ROJPCSW1.ui.software.update.upload;

import firmware.upload.UploadController;
import firmware.upload.UploadStrategyFactory;

public interface UploadContext{
	UploadController getConnection();
	UploadStrategyFactory getStrategyFactory();
}
