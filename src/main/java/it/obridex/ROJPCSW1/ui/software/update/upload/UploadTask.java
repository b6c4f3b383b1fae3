package it.obridex.ROJPCSW1.ui.software.update.upload;

/**
 * One upload step run against the shared connection and strategy factory.
 */
public abstract class UploadTask{
	UploadContext context;

	public UploadTask(UploadContext context){
		this.context = context;
	}

	public abstract void execute();
	public abstract int getTitleResId();
}
