package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Finds a JPEG thumbnail embedded in a JPEG stream. It scans past the file's own start marker for
 * the next FF D8, then copies bytes up to the next FF D9.
 */
public final class ThumbnailExtractor 
{
    /**
     * The buffer starts at 25000 bytes and grows by 5000, for example to 30000 and then to 35000.
     */
    private static int initialBufferSize = 25000;
    private static int growthSize        = 5000;
    
    private ThumbnailExtractor() 
    {
    }

    /*
     * Reads the embedded thumbnail from a JPEG input stream.
     * 
     * @param  aImageDataStream jpeg image stream
     * @return The image, or <code>null</code> if no thumbnail found.
     */

    public static NativeImage readThumbnail(InputStream aImageDataStream)
    {
        NativeImage lImage = null;
        try
        {
            // read in signature bytes of image data - <FF D8> is all we need.
            byte[] lImageHeader = new byte[2];
            aImageDataStream.read(lImageHeader);

            // check if data stream starts with <FF D8> signature
            boolean lIsRealJpeg = ((lImageHeader[0] & 0xFF) == 0xFF && (lImageHeader[1] & 0xFF) == 0xD8);
            if (lIsRealJpeg == true)
            {
                // search the data for the thumbnail start marker <FF D8>, then for its end marker
                boolean lFoundMarker = findStartMarker(aImageDataStream);
                
                if (lFoundMarker == true)
                {
                    int[] lByteLength = new int[1];
                    
                    byte[] lData = readThumbData(aImageDataStream, lByteLength);
                    // If no end marker was found, lSize is -1; a decoder failure is caught below
                    // and yields null.
                    int lSize = lByteLength[0];
                    
                    if (null != lData)
                    {
                        try
                        {
                            lImage = MediaFactory.getInstance().decodeImage(lData, lSize);
                        }
                        catch (Throwable e)
                        {
                            // Throwable is caught, so any decoder failure gives null rather than
                            // propagating.
                            lImage = null;
                            System.out.println("getThumbFromStream could not convert data to Image " + e.getMessage() + " " + e.toString()); 
                        }
                    }
                }
            }
        }
        catch (IOException lErrorReadingForThumbnail)
        {
            lImage = null;
        }
    
        return lImage;
    }

    /**
     * Will read bytes from stream until either end of stream or finds marker
     * <FF D8> which signifies the start of a thumbnail.
     * @param aImageDataStream
     * @return true if found marker otherwise false
     */
    private static boolean findStartMarker(InputStream aImageDataStream)
    {
        System.out.println("top of findStartThumbMarker");
        boolean lFoundMarker = false;

        boolean lEndOfData = false;
        while (lEndOfData != true)
        {
            try
            {
                int aChar = aImageDataStream.read();
                if (aChar == -1)
                {
                    lEndOfData = true;
                }
                else
                {
                    // <FF D8> is start marker
                    if ((aChar == 255) && (aImageDataStream.read() == 216))
                    {
                        lFoundMarker = true;
                        lEndOfData = true;
                    }
                }                
            }
            catch (IOException e)
            {
                e.printStackTrace();
                lEndOfData = true;
            }

        }
        System.out.println("end of findStartThumbMarker lFoundMarker " + lFoundMarker);
        return lFoundMarker;
    }

    private static byte[] readThumbData(InputStream aImageDataStream, int[] aByteLength)
    {
        System.out.println("top of getThumbData");
        byte[] lData = new byte[initialBufferSize];
        // findStartMarker already consumed the start marker, so it is written back here to make
        // the buffer a complete JPEG.
        lData[0] = (byte) 0xFF;
        lData[1] = (byte) 0xD8;
        int lPos = 2;
        int lEndPos = -1;
        
        boolean lEndOfData = false;
        while (lEndOfData != true)
        {
            if (lPos >= lData.length)
            {
                // grow array
                byte[] lNewData = new byte[lData.length + growthSize];
                System.arraycopy(lData, 0, lNewData, 0, lData.length);
                lData = lNewData;
                System.out.println("Data array grown. New size is " + lData.length + " bytes");
            }
            try
            {
                int aChar = aImageDataStream.read();
                lData[lPos] = (byte) aChar;
                lPos++;
                if (aChar == -1)
                {
                    lEndOfData = true;
                }
                else
                {
                    // <FF D9> is end marker
                    if (aChar == 255)
                    {
                        // The byte after FF is written without passing the check at the top of the
                        // loop, so the buffer is grown here as well.
                        if (lPos >= lData.length)
                        {
                            // grow array before storing the byte after the marker prefix
                            byte[] lNewData = new byte[lData.length + growthSize];
                            System.arraycopy(lData, 0, lNewData, 0, lData.length);
                            lData = lNewData;
                        }
                        aChar = aImageDataStream.read();
                        lData[lPos] = (byte) aChar;
                        lPos++;

                        if (aChar == 217)
                        {
                            // The length includes the FF D9 pair. For example, a pair at indices
                            // 1000 and 1001 gives 1002.
                            lEndPos = lPos;
                            lEndOfData = true;
                            System.out.println("found end of JPEG thumb at lEndPos "+lEndPos);
                        }
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                lEndOfData = true;
            }
        }
        System.out.println("end of getThumbData lEndPos "+lEndPos);
        aByteLength[0] = lEndPos;
        return lData;
    }
}
