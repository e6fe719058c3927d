/*
 * Reads numbered resources from packed files, "/res/data.res" for dataId 0 and
 * "/res/data<dataId>.res" otherwise. Each file starts with a chunk length, then the first resource
 * id and a table of int offsets, and the private constructor uses that table to leave stream at
 * the requested entry. loadImage, loadBytes and loadString each build one instance, read a
 * length-prefixed or UTF entry, and close it. By default every load reopens the file; after
 * enableCache each chunk is read once into chunks and served from memory until releaseChunk drops
 * it.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceCache {

    private static int mode = 1; //0 - load in bytes. 1 - load on request
    private DataInputStream stream = null;
    
    //Language Index
    private static int langIndex = 0;
    
    //Chunk Cache
    private static byte chunks[][] = null;
    private static boolean cacheReady = false;

    private ResourceCache(int rsrcId, int dataId) {
        try {
            // Load resource chunk data in byte array
            if(mode == 0){
                // Only the first load of a dataId reads the file; the leading int is the byte
                // count copied, so cached chunks exclude that length field.
                if(chunks[dataId] == null){
                DataInputStream tmpStream;
                if(dataId == 0)
                    tmpStream = new DataInputStream(GameCanvas2.openResource(getClass(), "/res/data.res"));
                else
                    tmpStream = new DataInputStream(GameCanvas2.openResource(getClass(), "/res/data" + dataId + ".res"));
                int tmpSize = tmpStream.readInt();
                chunks[dataId] = new byte[tmpSize];
                tmpStream.readFully(chunks[dataId]);
                tmpStream.close();
            }
            }
            // Open Resource Chunk
            if(mode == 0){
                stream = new DataInputStream(new ByteArrayInputStream(chunks[dataId]));
            }else if (mode == 1){
                if(dataId == 0)
                    stream = new DataInputStream(GameCanvas2.openResource(getClass(), "/res/data.res"));
                else
                    stream = new DataInputStream(GameCanvas2.openResource(getClass(), "/res/data" + dataId + ".res"));
            // Skip the chunk size
            stream.readInt();
            }
            // Read Index Table
            int indexOffset = rsrcId - stream.readInt();
            // Ids below the table's first id return with stream left just after that header int.
            if (indexOffset < 0) {
                return;
            }
            //Skip previous index
            stream.skipBytes(indexOffset << 2);
            
            //Read current index
            int tmpOffset = ((stream.readInt() - ((indexOffset + 2) << 2)) - 4);
            stream.skipBytes(tmpOffset);  
        } catch (Exception e) {
        }
    }
    
    //Enable chunks cache
    public static void enableCache(int enable){
        // Switches to in-memory loading; the 50 slots are allocated only on the first call, so
        // dataId must stay below 50 afterwards.
        mode = 0;
        if(!cacheReady){
            chunks = new byte[50][];
            for(int i=0;i<50;i++){
                chunks[i] = null;
            }
            cacheReady = true;
        }
    }
    
    //Free memory chunk data
    public static void releaseChunk(int dataId){
        // In load-on-request mode nothing is cached, so this does nothing.
        if(mode == 0){
            if(chunks[dataId] != null){
                chunks[dataId] = null;
            }
        }
    }

    //Create a media image from an offset and length in the data stream
    public static Image loadImage(int resId, int dataId) {
        Image image = null;
        try {
            ResourceCache resource = new ResourceCache(resId, dataId);
            int count = resource.stream.readInt();
            byte[] temp = new byte[count];
            resource.stream.readFully(temp);
            resource.stream.close();
            // Any failure, including an unknown id, leaves the result null.
            image = Image.createImage(temp, 0, temp.length);
        } catch (Exception e) {
        }
        return image;
    }

        //Localization support: entries are separated by '|', one per language
        public static String loadString(int rsrcId, int dataId) {
        String str = null;
        try {
            ResourceCache resource = new ResourceCache(rsrcId, dataId);
            str = resource.stream.readUTF();
            resource.stream.close();
            // Picks the langIndex-th '|'-separated part: "A|B|C" gives "B" for index 1 and "C" for
            // index 2. Text without '|' is returned whole for every language.
            if(str.indexOf("|") != -1){
                int start = 0;
                int end = str.indexOf("|");
                int i = 0;
                while(i != langIndex && end != -1){
                    start = end + 1;
                    end = str.indexOf("|", start);
                    i++;
                }
                if(i == langIndex){
                    if(end != -1){
                        str = str.substring(start,end);
                    }else{
                        str = str.substring(start);
                    }
                }else{
                    // Reached when the text has fewer parts than langIndex + 1, for example index
                    // 3 on "A|B|C".
                    str = "Bad Language";
                }
            }
        } catch (Exception e) {
        }
        return str;
    }

    //Read the raw bytes of a resource from the data stream
    public static byte[] loadBytes(int rsrcId, int dataId) {
        byte[] temp = null;
        try {
            ResourceCache resource = new ResourceCache(rsrcId, dataId);
            // Entries are length-prefixed; on failure the result is null.
            int count = resource.stream.readInt();
            temp = new byte[count];
            resource.stream.readFully(temp);
            resource.stream.close();
        } catch (Exception e) {
        }
        return temp;
    }

    //Select the language used by loadString
    public static void setLanguage(int index){
        // Affects only later loadString calls; strings already loaded keep their language.
        langIndex = index;
    }

}
