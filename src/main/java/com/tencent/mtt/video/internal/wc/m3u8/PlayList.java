/*
 * Holds a parsed M3U8 playlist: its elements, target duration, end flag and a media sequence
 * number that can still change. The parse entry points all hand the text to the M3U8 parser. The
 * stream overload decodes UTF-8, and the file overload reads through FileReader.
 * choiceM3U8BandWidth picks one variant element by sorting elements by bandwidth.
 */
package com.tencent.mtt.video.internal.wc.m3u8;

import com.tencent.common.utils.FileUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class PlayList implements Iterable<Element> {
	
	/**
	 * Selector values for choiceM3U8BandWidth; any other value picks the same element as
	 * MIDDLE_BANDWIDTH.
	 */
	public static final int MAX_BANDWIDTH = 0;
	public static final int MIDDLE_BANDWIDTH = 1;
	public static final int MIN_BANDWIDTH = 2;
    /**
     * Sorts elements by ascending bandwidth.
     */
    public static class ComparatorElementByBandWidth implements Comparator<Element> {

		@Override
		public int compare(Element o1, Element o2) {
			return (o1.playlistInfo.bandWidth < o2.playlistInfo.bandWidth) ? -1 : 
				((o1.playlistInfo.bandWidth == o2.playlistInfo.bandWidth) ? 0 : 1);
		}
    	
    }

	/**
	 * Sorts the caller's list in place. For bandwidths 300, 800 and 1500, MAX picks 1500, MIN
	 * picks 300 and MIDDLE picks 800, the second highest. With only 300 and 800, MIDDLE picks 300.
	 * An empty list makes get throw IndexOutOfBoundsException.
	 */
	public static Element choiceM3U8BandWidth(List<Element> elements, int bandWidthType) {
		ComparatorElementByBandWidth comparator = new ComparatorElementByBandWidth();
		Collections.sort(elements, comparator);
		Element result = null;
		int size = elements.size();
		
		if (bandWidthType == MAX_BANDWIDTH) {
			result = elements.get(size-1);
		} else if (bandWidthType == MIN_BANDWIDTH) {
			result = elements.get(0);
		} else {
			if (size > 1) {
				result = elements.get(size-2);
			} else
				result = elements.get(0);
		}
		
		return result;
	}
	
    public static PlayList parse(Reader in) throws ParseException, IOException {
        return PlayListParser.create(PlayListType.M3U8).parse(in);
    }

    public static PlayList parse(InputStream in) throws ParseException, IOException {
        return parse(new InputStreamReader(in, "utf-8"));
    }
    
	/*
	 * parse the local playlist file
	 * */
	public static PlayList parseM3U8PlayList(String localPath, String plist) throws IOException, ParseException {
		// plist is resolved against the localPath directory. The reader is closed in finally
		// whether parsing returns or throws.
		File file = new File(localPath, plist);
		FileReader fr = null;
		try {
			fr = new FileReader(file);
			return parse(fr);
		} finally {
			FileUtils.closeQuietly(fr);
		}		
	}
	

    public final int targetDuration;
    public final List<Element> elements;
    public final boolean endSet;

    /**
     * Not final, unlike the other fields, so it can be changed after parsing.
     */
    public int mediaSequenceNumber;
    
    PlayList(List<Element> elements, 
             boolean endSet,
    		 int targetDuration,
    		 int mediaSequenceNumber) {
        // A null list is rejected, but the list is stored as it is, so later changes to it show
        // through getElements and iterator.
        if (elements == null) {
            throw new NullPointerException("elements");
        }
        
        this.targetDuration = targetDuration;
        this.elements = elements;
        this.endSet = endSet;
        this.mediaSequenceNumber = mediaSequenceNumber;
        
    }
    
	public List<Element> getElements() {
		return elements;
	}
	
	public List<String>getPlayList() {
		List<String> results = new ArrayList<String>();
		for (Element e: elements) {
			results.add(e.uri.toString());
		}
		return results;
	}
	
	/**
	 * An index out of range throws from List.get; 0 is returned only for a null element.
	 */
	public double getDurationByIndex(int index) {
		Element e = elements.get(index);
		if (e != null)
			return e.duration;
		
		return 0;
	}
	
    @Override
    public Iterator<Element> iterator() {
        return elements.iterator();
    }
    
    @Override
    public String toString() {
        return "PlayListImpl{" +
            "elements=" + elements +
            ", endSet=" + endSet +
            ", targetDuration=" + targetDuration +
            ", mediaSequenceNumber=" + mediaSequenceNumber +
            '}';
 
    }
}
