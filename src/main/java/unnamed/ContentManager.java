/*
 * A client-side store and request builder for a content server covering episodes, images, feeds
 * and polls. Each getter returns cached data when it can. Otherwise it sends a request node tagged
 * with updateversion 3 and records the caller in a pending list. handleResponse routes each reply
 * by its node name into the matching store and then notifies every pending caller at once, so a
 * caller learns only that some data arrived and must call the getter again. Poll votes are saved
 * in the "answeredquestions" record store as 4-byte big-endian question ids.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ContentManager extends ResponseDispatcher
{
    private final ImageCache imageCache;

    /**
     * Each element is a one-element Object[] holding a Callback. The same callback object is never
     * queued twice while pending.
     */
    private Vector pendingCallbacks;
    /**
     * Maps each image URL to itself for as long as a request for it is outstanding.
     */
    private Hashtable requestedImageUrls;
    /**
     * Maps a feed id value from a reply to its AnimationFrame[] entries.
     */
    private Hashtable feedItems;
    private EpisodeInfo[] episodes;
    private Menu currentQuestion;
    private RecordStore answerStore;
    /**
     * Set when the server confirms a vote, and cleared by consumeAnswerSubmitted.
     */
    private boolean answerSubmitted = false;

    public ContentManager(String s, GekkoMIDlet gekkomidlet, ImageCache imagecache)
    {
          super(s, gekkomidlet);
          imageCache = imagecache;
          pendingCallbacks = new Vector();
          requestedImageUrls = new Hashtable();
          feedItems = new Hashtable();
          // serializer is an inherited field, so every ResponseDispatcher call encodes and decodes
          // with this registry.
          serializer = createRegistry();
    }

    /** The messages of the content server's format, by name, id and value type. */
    public static MessageRegistry createRegistry()
    {
          MessageRegistry messageregistry = new MessageRegistry();
          messageregistry.register(new Property("epgget", 0, (byte)0));
          messageregistry.register(new Property("epgreply", 1, (byte)4));
          messageregistry.register(new Property("episodes", 2, (byte)0));
          messageregistry.register(new Property("ep", 3, (byte)1, new FieldCodec[] { new FieldCodec("epiurl", 1), new FieldCodec("epvurl", 1), new FieldCodec("epname", 1) }));
          messageregistry.register(new Property("imageget", 4, (byte)0));
          messageregistry.register(new Property("imagereply", 5, (byte)0));
          messageregistry.register(new Property("imageurl", 6, (byte)1));
          messageregistry.register(new Property("imageheight", 7, (byte)2));
          messageregistry.register(new Property("imagedata", 8, (byte)5));
          messageregistry.register(new Property("feedget", 9, (byte)0));
          messageregistry.register(new Property("feedreply", 10, (byte)0));
          messageregistry.register(new Property("feedid", 11, (byte)1));
          messageregistry.register(new Property("feed", 12, (byte)0));
          // storeFeed reads the feedtimestamp and feeditemurl sub-fields named here through get,
          // so the names must stay in step.
          messageregistry.register(new Property("feeditem", 13, (byte)1, new FieldCodec[] { new FieldCodec("feedtimestamp", 1), new FieldCodec("feeditemurl", 1) }));
          messageregistry.register(new Property("update", 14, (byte)0));
          messageregistry.register(new Property("updatemsg", 15, (byte)1));
          messageregistry.register(new Property("updateurl", 16, (byte)1));
          messageregistry.register(new Property("updateversion", 17, (byte)2));
          messageregistry.register(new Property("pollget", 18, (byte)0));
          messageregistry.register(new Property("pollreply", 19, (byte)0));
          messageregistry.register(new Property("question", 20, (byte)0));
          messageregistry.register(new Property("qid", 21, (byte)2));
          messageregistry.register(new Property("qtext", 22, (byte)1));
          messageregistry.register(new Property("answer", 23, (byte)0));
          messageregistry.register(new Property("aid", 24, (byte)2));
          messageregistry.register(new Property("atext", 25, (byte)1));
          messageregistry.register(new Property("voted", 26, (byte)2));
          return messageregistry;
    }

    public final boolean handleResponse(DataNode datanode)
    {
        // An update notice takes priority: the update panel receives the message and URL, the rest
        // of the reply is not stored, and pending callbacks stay queued.
        if(datanode.getChild("update") != null)
        {
            String update[] = {
                datanode.getChild("update").getChild("updatemsg").value.toString(), 
                datanode.getChild("update").getChild("updateurl").value.toString()
            };
            midlet.gameEngine.show("update", update);
            return false;
        }
        // A reply with any other name is ignored and leaves the pending callbacks in the queue.
        if("epgreply".equals(datanode.name))
        {
            storeEpisodes(datanode);
            flushCallbacks();
        } else
        	if("imagereply".equals(datanode.name))
        	{
        		storeImages(datanode);
        		flushCallbacks();
        	} else
            	if("feedreply".equals(datanode.name))
            	{
            		storeFeed(datanode);
            		flushCallbacks();
            	} else
            		if("pollreply".equals(datanode.name))
            		{
            			handleQuestion(datanode);
            			flushCallbacks();
            		}
        return false;
    }
    
    private void handleQuestion(DataNode node)
    {
    	DataNode question;
    	// A pollreply carries either a new question, which replaces the current one, or a voted
    	// marker confirming an earlier submitAnswer.
    	if((question = node.getChild("question")) != null)
    	{
    		Integer qid   = (Integer)question.getChild("qid").value;
    		String qtext = (String)question.getChild("qtext").value;
    		currentQuestion = new Menu(qid, qtext);
    		DataNode[] answers = question.children;
    		for(int i = 0; i<answers.length; i++)
    		{
    			// Only children named "answer" become menu items. The qid and qtext children sit
    			// in the same array and are skipped here.
    			if(answers[i].name.equals("answer"))
    			{
    				Integer aid   = (Integer)answers[i].getChild("aid").value;
    	    		String atext = (String)answers[i].getChild("atext").value;
    	    		currentQuestion.addItem(new MenuItem(aid.intValue(), atext)); 
    			}
    		}
    	}
    	else
    	{
    		DataNode voted = node.getChild("voted");
    		if(voted != null)
    		{
    			if(currentQuestion != null)
    			{
    				// The flag is set before the store is written, so a storage failure still
    				// reports the vote as submitted.
    				answerSubmitted = true;
    				try
					{
    					if(answerStore == null)
    						answerStore = RecordStore.openRecordStore("answeredquestions", true);
    				
						int id = currentQuestion.type;
    					// Stores the question id big-endian. For example, id 258 becomes the bytes
    					// {0, 0, 1, 2}. hasAnswered reverses this.
    					byte[] idBytes = {(byte)(id>>>24),(byte)(id>>>16),(byte)(id>>>8),(byte)id};				
						answerStore.addRecord(idBytes, 0, 4);
					} catch (RecordStoreException e)
					{
						e.printStackTrace();
					}
    			}
    		}	
    	}
    		
    }
    
    /**
     * Scans every stored record linearly and reports whether this question's type value was saved.
     * Any record store error is printed and treated as not answered.
     */
    public final boolean hasAnswered(Menu aQuestion)
    {
    	try
		{
    		if(answerStore == null)
    		answerStore = RecordStore.openRecordStore("answeredquestions", true);
    		int idParam = aQuestion.type;
    		RecordEnumeration enumeration  = answerStore.enumerateRecords(null, null, false);
			while(enumeration.hasNextElement())
			{
				byte[] idBytes = enumeration.nextRecord();
				// Rebuilds the int from 4 bytes. Masking each byte with 0xff stops sign extension,
				// so the bytes {0, 0, 1, 2} give 258.
				int id = (((idBytes[0] & 0xff) << 24) +
	    				  ((idBytes[1] & 0xff) << 16) +
	    				  ((idBytes[2] & 0xff) << 8) +
	    			       (idBytes[3] & 0xff));
	    		if(idParam == id)
	    		{
	    			// The enumeration is released on both exits, the match path and the end of the
	    			// scan.
	    			enumeration.destroy();
	    			return true;
	    		}
			}
			enumeration.destroy();
		} catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		return false;
    }
	
    
    /**
     * Read-and-clear: returns true once per confirmed vote and false afterwards until the next
     * one.
     */
    public final boolean consumeAnswerSubmitted()
    {
    	boolean currentlyInAnswered = answerSubmitted;
    	if(answerSubmitted)
    		answerSubmitted = false;
    	return currentlyInAnswered;
    }
    
    
    private void storeFeed(DataNode datanode)
    {
    	// A feed with no children is stored as a single "No news available" entry, so
    	// getCachedFeed then returns one item rather than null.
    	if(datanode.getChild("feed").children != null)
	    {
    		AnimationFrame feeditem[] = new AnimationFrame[datanode.getChild("feed").children.length];
    		for(int i = 0; i<feeditem.length; i++)
	    		feeditem[i] = new AnimationFrame((String)datanode.getChild("feed").children[i].value, (String)datanode.getChild("feed").children[i].get("feedtimestamp"), (String)datanode.getChild("feed").children[i].get("feeditemurl"));
    		feedItems.put(datanode.getChild("feedid").value, feeditem);
	    }
	    else
	    {
	    	AnimationFrame feeditem[] = new AnimationFrame[1];
	    	feeditem[0] = new AnimationFrame("No news available", "Problem", null);
	    	feedItems.put(datanode.getChild("feedid").value, feeditem);
	    }
    }
    
    private void storeImages(DataNode datanode)
    {
    	byte[] largeimage = (byte[])datanode.getChild("imagedata").value;
    	// The same image bytes are stored under three prefixed keys with the large, medium and
    	// small sizes. getImage looks only at the "large:" key.
    	imageCache.putImageBytes((new StringBuffer("large:")).append((String)datanode.getChild("imageurl").value).toString(), largeimage, 0, EpisodeGuideScreen.largeSize);
        imageCache.putImageBytes((new StringBuffer("medium:")).append((String)datanode.getChild("imageurl").value).toString(), largeimage, 0, EpisodeGuideScreen.mediumSize);
        imageCache.putImageBytes((new StringBuffer("small:")).append((String)datanode.getChild("imageurl").value).toString(), largeimage, 0, EpisodeGuideScreen.smallSize);
    }

    private void storeEpisodes(DataNode datanode)
    {
        DataNode episodeNodes[] = datanode.getChild("episodes").children;
        EpisodeInfo infos[] = new EpisodeInfo[episodeNodes.length];
        for(int i = 0; i < episodeNodes.length; i++)
            infos[i] = new EpisodeInfo(episodeNodes[i]);
        // Each reply replaces the whole episode list instead of merging into it.
        episodes = infos;
    }

    public final EpisodeInfo[] getEpisodes(boolean refresh, Callback callback)
    {
        // When refresh is true or nothing is cached, this returns null and sends a request. The
        // caller gets onDataReceived once the reply is stored and must then call again.
        EpisodeInfo aepisodeinfo[] = null;
        if(!refresh)
            aepisodeinfo = episodes;
        if(aepisodeinfo == null)
        {
            queueCallback(callback);
            DataNode datanode = new DataNode("epgget");
            datanode.addChild((new DataNode("updateversion")).withValue(new Integer(3)));
            enqueue(callback, null, datanode, 60000L, 0);
        }
        return aepisodeinfo;
    }
    
    
    public final Menu getQuestion(Callback callback, boolean refresh)
    {
    	Menu search = null;
    	if(refresh == false)
    		search = currentQuestion;
    	if(search==null)
    	{
    		queueCallback(callback);
    		DataNode datanode = new DataNode("pollget");
            datanode.addChild(new DataNode("updateversion").withValue(new Integer(3)));
            enqueue(callback, null, datanode, 60000L, 0);	
    	}
    	return search;
    }
    
    public final void submitAnswer(Callback callback, Menu answer, int index)
    { 
    	// A null question sends nothing and queues no callback. Otherwise the index is sent as the
    	// aid, and the server's voted reply then records the question through handleQuestion.
    	if(answer != null)
    	{
    		queueCallback(callback);
    		DataNode datanode = new DataNode("pollreply");
    		datanode.addChild(new DataNode("updateversion").withValue(new Integer(3)));
    		datanode.addChild(new DataNode("qid").withValue(new Integer(answer.type)));
    		datanode.addChild(new DataNode("aid").withValue(new Integer(index)));
    		enqueue(callback, null, datanode, 60000L, 0);
    	}
    }	
    
    public final TiledImage getImage(final Callback callback, final String s, int i, boolean flag)
    {
        TiledImage theImage = imageCache.getImage((new StringBuffer("large:")).append(s).toString());
        // When flag is false, this is a pure cache lookup that never sends a request. The callback
        // is queued on every miss, but the marker below lets only one request per URL be in
        // flight.
        if(theImage == null && flag)
        {
            queueCallback(callback);
            if(!isImageRequested(s))
            {
                markImageRequested(s);
                DataNode datanode = new DataNode("imageget");
                datanode.addChild((new DataNode("imageheight")).withValue(new Integer(i)));
                datanode.addChild((new DataNode("imageurl")).withValue(s));
                datanode.addChild((new DataNode("updateversion")).withValue(new Integer(3)));
                // A failed or timed-out request is unmarked, so the image is asked for again.
                enqueue(new FailureListener() {
                    public void onFailure()
                    {
                        requestedImageUrls.remove(s);
                        callback.onFailure();
                    }
                }, null, datanode, 60000L, 0);
            }
        }
        return theImage;
    }

    public final AnimationFrame[] getFeed(Callback callback, String s, boolean flag)
    {
        AnimationFrame[] anim = null;
        if(!flag)
            anim = (AnimationFrame[])feedItems.get(s);
        if(anim == null)
        {
            queueCallback(callback);
            DataNode datanode = new DataNode("feedget");
            datanode.addChild(new DataNode("feedid").withValue(s));
            datanode.addChild(new DataNode("updateversion").withValue(new Integer(3)));
            enqueue(callback, null, datanode, 60000L, 0);
        }
        return anim;
    }
    
    public final AnimationFrame[] getCachedFeed(String s)
    {
        return (AnimationFrame[])feedItems.get(s);
    }

    private void queueCallback(Callback callback)
    {
        // Membership is checked by object identity, so each screen is notified once per flush
        // however often it asked.
        if(!isQueued(callback))
            pendingCallbacks.addElement(new Object[] {
                callback
            });
    }

    private boolean isQueued(Callback callback)
    {
        for(int i = 0; i < pendingCallbacks.size(); i++)
            if(((Object[])pendingCallbacks.elementAt(i))[0] == callback)
                return true;

        return false;
    }

    private void flushCallbacks()
    {
        // The list is swapped out before notifying anyone. A callback that requests again from
        // inside onDataReceived therefore lands in the fresh list and waits for the next reply
        // rather than being called again in this loop.
        Vector vector = pendingCallbacks;
        pendingCallbacks = new Vector();
        for(int i = 0; i < vector.size(); i++)
        {
            Object aobj[] = (Object[])vector.elementAt(i);
            Callback callback = (Callback)aobj[0];

            callback.onDataReceived();
        }

    }

    private void markImageRequested(String s)
    {
        requestedImageUrls.put(s, s);
    }

    private boolean isImageRequested(String s)
    {
        // Hashtable.contains searches values, not keys. Because markImageRequested stores each URL
        // as its own value, this still answers whether the URL is marked.
        return requestedImageUrls.contains(s);
    }
    
  

}
