package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Keep track of image URI's in different resolutions.
 *
 */
public class MultiResolutionImageUri implements Serializable {

    //------------------------------------------------------------------------------
    //
    //  Private/protected variables
    //
    //------------------------------------------------------------------------------

    /**
     * DPI's (ascending).
     */
    private final int[] _dpis = {
        120, // ldpi
        160,
        240,
        320,
        480
    };

    /**
     * The list of URI's in the same order as _dpis, entries may be null.
     */
    private String[] _uris;

    /**
     * _ldpi image.
     */
    private String _ldpi;
    public String getLdpi() {
        return _ldpi;
    }

    /**
     * _mdpi image, or null.
     */
    private String _mdpi;
    public String getMdpi() {
        return _mdpi;
    }

    /**
     * _hdpi image, or null.
     */
    private String _hdpi;
    public String getHdpi() {
        return _hdpi;
    }

    /**
     * _xhdpi image, or null.
     */
    private String _xhdpi;
    public String getXhdpi() {
        return _xhdpi;
    }

    /**
     * _xxhdpi image, or null.
     */
    private String _xxhdpi;
    public String getXxhdpi() {
        return _xxhdpi;
    }

    //------------------------------------------------------------------------------
    //
    //  Constructor
    //
    //------------------------------------------------------------------------------

    /**
     * Use this if only one image is available.
     * ldpi only.
     * @param ldpi _ldpi image
     */
    public MultiResolutionImageUri(final String ldpi) {
        _ldpi = ldpi;
        // _uris is built once, in the same order as _dpis. Densities not passed to this
        // constructor stay null in it.
        _uris = new String[]{
                _ldpi,
                _mdpi,
                _hdpi,
                _xhdpi,
                _xxhdpi
        };
    }

    /**
     * Use this if the ldpi and mdpi images are available.
     * @param ldpi _ldpi image
     * @param mdpi _mdpi image
     */
    public MultiResolutionImageUri(final String ldpi, final String mdpi) {
        _ldpi = ldpi;
        _mdpi = mdpi;
        _uris = new String[]{
                _ldpi,
                _mdpi,
                _hdpi,
                _xhdpi,
                _xxhdpi
        };
    }

    /**
     * Use this if the ldpi, mdpi and hdpi images are available.
     * @param ldpi _ldpi image
     * @param mdpi _mdpi image
     * @param hdpi _hdpi image
     */
    public MultiResolutionImageUri(final String ldpi, final String mdpi, final String hdpi) {
        _ldpi = ldpi;
        _mdpi = mdpi;
        _hdpi = hdpi;
        _uris = new String[]{
                _ldpi,
                _mdpi,
                _hdpi,
                _xhdpi,
                _xxhdpi
        };
    }

    /**
     * Use this if the ldpi, mdpi, hdpi and xhdpi images are available.
     * @param ldpi _ldpi image
     * @param mdpi _mdpi image
     * @param hdpi _hdpi image
     * @param xhdpi _xhdpi image
     */
    public MultiResolutionImageUri(final String ldpi, final String mdpi, final String hdpi, final String xhdpi) {
        _ldpi = ldpi;
        _mdpi = mdpi;
        _hdpi = hdpi;
        _xhdpi = xhdpi;
        _uris = new String[]{
                _ldpi,
                _mdpi,
                _hdpi,
                _xhdpi,
                _xxhdpi
        };
    }

    /**
     * Use this if all the ldpi, mdpi, hdpi, xhdpi and xxhdpi images are available.
     * @param ldpi _ldpi image
     * @param mdpi _mdpi image
     * @param hdpi _hdpi image
     * @param xhdpi _xhdpi image
     * @param xxhdpi _xxhdpi image
     */
    public MultiResolutionImageUri(final String ldpi, final String mdpi, final String hdpi, final String xhdpi, final String xxhdpi) {
        _ldpi = ldpi;
        _mdpi = mdpi;
        _hdpi = hdpi;
        _xhdpi = xhdpi;
        _xxhdpi = xxhdpi;
        _uris = new String[]{
                _ldpi,
                _mdpi,
                _hdpi,
                _xhdpi,
                _xxhdpi
        };
    }

    //------------------------------------------------------------------------------
    //
    //  Public methods
    //
    //------------------------------------------------------------------------------

    /**
     * Get the image URI for a given resolution.
     * @param dpi Device resolution
     * @return Device-specific resource URI, or the first available URI when the resolution is not listed
     * or has no image.
     */
    public String getImageForResolution(int dpi) {
        // binarySearch requires _dpis in ascending order.
        Arrays.sort(_dpis);
        int index = Arrays.binarySearch(_dpis, dpi);
        if (index < 0 || _uris[index] == null) {
            // For an unlisted density such as 213, or a listed one without an image such as 320
            // with the three-argument constructor, the first non-null URI counting up from ldpi
            // is used. The index stops changing once it is set.
            index = -1;
            for (int i = 0; i < _uris.length; i++) {
                String uri = _uris[i];
                if (index < 0 && uri != null)
                    index = i;
            }
        }
        // Null only when no URI was supplied at all.
        return index < 0 ? null : _uris[index];
    }

}
