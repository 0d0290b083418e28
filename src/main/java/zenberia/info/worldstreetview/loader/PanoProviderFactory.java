/*
 * Maps a panorama's floor value to a provider: 1 gives GooglePanoProvider, and any other value
 * throws IllegalArgumentException naming it.
 */
package zenberia.info.worldstreetview.loader;

import zenberia.info.worldstreetview.loader.google.GooglePanoProvider;

public class PanoProviderFactory {

    public static PanoProvider create(int floor){

        switch (floor){
            case 1:
                return new GooglePanoProvider();
            default:
                throw new IllegalArgumentException("无效的街景类型："+floor);
        }
    }
}
