/*
 * Builds the upload strategy for a target; every strategy shares the one client, and DMD gets a
 * fresh HeaderStripper.
 */
package firmware.upload;

public class UploadStrategyFactory {

    private UploadClient client;

    public UploadStrategyFactory(UploadClient client){
        this.client = client;
    }

    public UploadStrategy createStrategy(UploadTarget type){
        switch (type){
            case pcs:
                return new PcsUploadStrategy(client);
            case dmd:
                return new DmdUploadStrategy(client, new HeaderStripper());
        }
        // Reached only if the switch matches no case.
        throw new RuntimeException("Cannot make a upload strategy using this target device");
    }

}
