/*
 * Keeps danmu items in a set, by default a TreeSet ordered by one of three comparators chosen at
 * construction, and hands out one reusable iterator over it. Items are added singly, or queued as
 * a list with addItems and moved in later by realAddSingleItem. subset and sub return time-range
 * views of the sorted set, bounded by sentinel items whose time fields are rewritten on each call.
 * sub caches its view in a nested VideoDanmus and keeps reusing it while the requested range stays
 * inside the cached one.
 */
package com.tencent.mtt.video.internal.player.danmu;

import com.tencent.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class VideoDanmus implements IVideoDanmus {
    /**
     * 按照时间排序，时间相等情况，进一步根据item序号排序，再根据text排序
     */
    public static final int ST_BY_TIME = 0;
    /**
     * Orders by top ascending; equal tops fall back to VideoDanmuUtils.compare, so distinct items
     * at one height are both kept.
     */
    public static final int ST_BY_YPOS = 1;
    public static final int ST_BY_YPOS_DESC = 2;
    public Set<VideoBaseDanmu> items;
    private ArrayList<VideoBaseDanmu> insertItems;
    /**
     * Holds the cached view built by sub.
     */
    private VideoDanmus subItems;
    /**
     * Sentinels bounding the view cached by sub; they are separate from the subset sentinels, so
     * the two methods do not move each other's bounds.
     */
    private VideoBaseDanmu startItem, endItem;
    private VideoBaseDanmu startSubItem, endSubItem;
    /**
     * There is only one iterator; every iterator() call resets and returns this same object.
     */
    private DanmakuIterator iterator; 
    
    private class TimeComparator implements Comparator<VideoBaseDanmu> {
        @Override
        public int compare(VideoBaseDanmu obj1, VideoBaseDanmu obj2) {
            return VideoDanmuUtils.compare(obj1, obj2);
        }
    }

    private class YPosComparator implements Comparator<VideoBaseDanmu> {
        @Override
        public int compare(VideoBaseDanmu obj1, VideoBaseDanmu obj2) {
           int result = Float.compare(obj1.getTop(), obj2.getTop());
           if (result == 0)
               result = VideoDanmuUtils.compare(obj1, obj2);
           return result;
        }
    } 
    private class YPosDescComparator implements Comparator<VideoBaseDanmu> {
        @Override
        public int compare(VideoBaseDanmu obj1, VideoBaseDanmu obj2) {
            int result = Float.compare(obj2.getTop(), obj1.getTop());
            if (result == 0)
                result = VideoDanmuUtils.compare(obj1, obj2);
            return result;
        }
    } 
    
    public VideoDanmus() {
        this(ST_BY_TIME);
    }

    /**
     * Any other sortType leaves the comparator null, and TreeSet then uses the items' natural
     * ordering.
     */
    public VideoDanmus(int sortType) {
    	Comparator<VideoBaseDanmu> comparator = null;
    	if (sortType == ST_BY_TIME) {
    		comparator = new TimeComparator();
    	} else if (sortType == ST_BY_YPOS) {
        	comparator = new YPosComparator();
    	} else if (sortType == ST_BY_YPOS_DESC) {
    	    comparator = new YPosDescComparator();
    	}
    	items  = new TreeSet<VideoBaseDanmu>(comparator);
        iterator = new DanmakuIterator(items);
    }
    
    /**
     * The iterator must exist before setItems, which calls iterator.setDatas. first, last, sub and
     * subset cast the set to SortedSet, so it must be one.
     */
    public VideoDanmus(Set<VideoBaseDanmu> items) {
        iterator = new DanmakuIterator(items);
        setItems(items);
    }
    
    public void setItems(Set<VideoBaseDanmu> items) {
        this.items = items;
        iterator.setDatas(items);
    }
    
    @Override
    public IVideoDanmuIterator iterator() {
        iterator.reset();
        return iterator;
    }
    
    @Override
    public void addItem(VideoBaseDanmu item) {
        if (items != null) {
            items.add(item);
        }
    }
    
    /**
     * Stores the list reference itself and replaces any batch still pending.
     */
    public void addItems(ArrayList<VideoBaseDanmu> item) {
    	insertItems = item;
    }
    
    @Override
    public void realAddSingleItem() {
    	if (insertItems != null && insertItems.size() > 0) {
    		LogUtils.d("taoyong", "before realAddSingleItem items size:" + items.size() + ";insertItems size:" + insertItems.size());
    		for (int i = 0; i < insertItems.size(); i++) {
                items.add(insertItems.get(i));
        
            }
    		
    		insertItems = null;
    		LogUtils.d("taoyong", "after realAddSingleItem items size:" + items.size());
    	}
    	
    }
    
    @Override
    public void removeItem(VideoBaseDanmu item) {
        if (item != null) {
            if (item.isOutside()) {
                item.setVisibility(false);
            }
            items.remove(item);
        }
    }
    
    /**
     * The returned TreeSet view is backed by items and reuses the sentinels as its bounds, from
     * inclusive and to exclusive. timeFrom must not exceed timeTo, or subSet throws. Items at
     * exactly a bound time are placed against the sentinel by the remaining comparison keys.
     */
    public Set<VideoBaseDanmu> subset(long timeFrom, long timeTo) {
        SortedSet<VideoBaseDanmu> tempItems = null;
        if (items != null && items.size() != 0) {
            if (subItems == null) {
                subItems = new VideoDanmus();
            }
            if (startSubItem == null) {
                startSubItem = createItem("start");
            }
            if (endSubItem == null) {
                endSubItem = createItem("end");
            }
            startSubItem.time = timeFrom;
            endSubItem.time = timeTo;
            tempItems = ((SortedSet<VideoBaseDanmu>)items).subSet(startSubItem, endSubItem);
        }
        return tempItems;
    }
    
    @Override
    public IVideoDanmus sub(long fromTime, long toTime) {
        VideoDanmus tempItems = null;
        if (items != null && items.size() != 0) {
            if (subItems == null) {
                subItems = new VideoDanmus();
            }
            if (startItem == null) {
                startItem = createItem("start");
            }
            if (endItem == null) {
                endItem = createItem("end");
            }
        
            // 请求区间超出缓存区间时重新截取
            if (subItems == null 
                    || fromTime - startItem.time < 0 
                    || toTime > endItem.time) {
                startItem.time = fromTime;
                endItem.time = toTime + 1000;
                subItems.setItems(((SortedSet<VideoBaseDanmu>)items).subSet(startItem, endItem));
            } 
            tempItems = subItems;
        } else {
        	tempItems = null;
        }
        
        return tempItems;
    }
    
    private VideoBaseDanmu createItem(String text) {
        return new VideoDanmu(text);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void clear() {
        if (items != null) {
            items.clear();
        }
        if (subItems != null) {
            subItems.clear();
        }
    }

    @Override
    public VideoBaseDanmu first() {
        return items == null || items.isEmpty() ? null : ((SortedSet<VideoBaseDanmu>)items).first();
    }

    @Override
    public VideoBaseDanmu last() {
        return items == null || items.isEmpty() ? null : ((SortedSet<VideoBaseDanmu>)items).last();
    }

    @Override
    public boolean contains(VideoBaseDanmu item) {
        return items == null ? false : items.contains(item);
    }
    
    /**
     * hasNext is false and next returns null until reset creates the underlying iterator. setDatas
     * does not reset, so a live pass keeps walking the previous set.
     */
    private class DanmakuIterator implements IVideoDanmuIterator {
        private Iterator<VideoBaseDanmu> it;
        private Set<VideoBaseDanmu> mData;
        public DanmakuIterator(Set<VideoBaseDanmu> datas) {
            setDatas(datas);
        }
        
        @Override
        public synchronized void reset() {
            if (mData != null) {
                it = mData.iterator();
            } else {
                it = null;
            }
        }
        
        public synchronized void setDatas(Set<VideoBaseDanmu> datas) {
            mData = datas;
        }

        @Override
        public synchronized VideoBaseDanmu next() {
            return it != null ? it.next() : null;
        }

        @Override
        public synchronized boolean hasNext() {
            return it != null ? it.hasNext() : false;
        }

        @Override
        public synchronized void remove() {
            // Removes from the backing set through the underlying iterator.
            if (it != null)
                it.remove();
        }
    }
}
