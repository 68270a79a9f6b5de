package org.brinelia.objects.book;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brinelia.components.Word;
import org.brinelia.utils.Utils;

public class SearchResult {
	
	/*
	 * We have here ranges
	 * to get narrow search field
	 * first position in range is
	 * position/10000
	 */
	private Map<Integer,List<SearchItem>> result = new LinkedHashMap<Integer,List<SearchItem>>();
	/**
	 * Same bucket lists as result, in creation order, so getPositionBefore can walk them
	 * backwards.
	 */
	private List<List<SearchItem>> bucketsInOrder = new ArrayList<List<SearchItem>>();
	private int phraseLength;
	private Charset encoding;
	private Charset utf8 = Charset.forName("utf-8");
	
	/**
	 * Adds to phraseLength without resetting it; in UTF-8 each char counts its encoded size, so
	 * the length matches raw positions.
	 */
	public void setSearchPhrase(char[] phrase,Charset charset){
		encoding = charset;
		for(int i=0;i<phrase.length;i++){
			if(encoding.equals(utf8)){
				phraseLength += Utils.getUTFCharSize(phrase[i]);
			}else{
				phraseLength++;
			}
		}
	}
	
	public void addSearchPosition(int pos,String fileName){
		// Bucket key is pos/10000, so 23456 goes to bucket 2.
		Integer bucketKey = Integer.valueOf(pos/10000);
		List<SearchItem> bucket = result.get(bucketKey);
		if(bucket==null){
			bucket = new ArrayList<SearchItem>();
			result.put(bucketKey, bucket);
			bucketsInOrder.add(bucket);
		}
		bucket.add(new SearchItem(pos,fileName));
	}
	
	public void selectWord(Word w){
		if(result.isEmpty())
			return;
		int wordStart = w.position;
		int wordLength = w.len;
		// The buckets of the word's start and end, as a hit inside it may lie past a bucket edge.
		List<SearchItem> candidates = new ArrayList<SearchItem>();
		for(int bucketKey=wordStart/10000;bucketKey<=(wordStart+wordLength)/10000;bucketKey++){
			if(result.get(Integer.valueOf(bucketKey))!=null) candidates.addAll(result.get(Integer.valueOf(bucketKey)));
		}
		if(candidates.isEmpty()) {
			return;
		}
		for(SearchItem item:candidates){
			// A hit is marked only when it lies wholly inside the word.
			if(wordStart<=item.position&&(wordStart+wordLength)>=(item.position+phraseLength)){
				highLightWord(w,item.position-wordStart,phraseLength);
			}
		}
	}
	
	/*
	 * recalculate raw positions to 
	 * chars positions
	 */
	private void highLightWord(Word w, int offset, int len) {
		// offset is the hit's raw offset from the word start. Example with one unit per char,
		// offset=2, len=3: start index 2, end index 4 inclusive. If a bound is never reached, it
		// keeps covering the whole word.
		w.startHighlightPosition = 0;
		w.endHighlightPosition = w.text.length()-1;
		char[] chars = w.text.toCharArray();
		int rawPosition = 0;
		for(int i=0;i<chars.length;i++){
			if(encoding.equals(utf8)){
				rawPosition+=Utils.getUTFCharSize(chars[i]);
			}else{
				rawPosition++;
			}
			if(rawPosition>offset){
				w.startHighlightPosition = i;
				break;
			}
		}
		rawPosition = 0;
		for(int i=0;i<chars.length;i++){
			if(encoding.equals(utf8)){
				rawPosition+=Utils.getUTFCharSize(chars[i]);
			}else{
				rawPosition++;
			}
			if(rawPosition>=(offset+len)){
				w.endHighlightPosition = i;
				break;
			}
		}
	}

	public List<SearchItem> getAllResults() {
		List<SearchItem> allResults = new ArrayList<SearchItem>();
		Set<Integer> set = result.keySet();
		Iterator<Integer> it = set.iterator();
		while(it.hasNext()){
			Integer bucketKey = it.next();
			List<SearchItem> bucket = result.get(bucketKey);
			allResults.addAll(bucket);
		}
		return allResults;
	}
	
	/**
	 * First hit after pos, or -1; relies on hits having been added in ascending position order.
	 */
	public int getPositionAfter(int pos){
		int found = -1;
		int startBucketKey = pos/10000;
		Set<Integer> set = result.keySet();
		out:for(Integer bucketKey:set){
			if(bucketKey.intValue()<startBucketKey) continue;
			List<SearchItem> bucket = result.get(bucketKey);
			for(SearchItem item:bucket){
				if(item.position>pos){
					found = item.position;
					break out;
				}
			}
		}
		return found;
	}
	
	/**
	 * Last hit before pos, or -1, under the same ordering rule.
	 */
	public int getPositionBefore(int pos){
		for(int i=bucketsInOrder.size()-1;i>=0;i--){
			List<SearchItem> bucket = bucketsInOrder.get(i);
			for(int j=bucket.size()-1;j>=0;j--){
				SearchItem item = bucket.get(j);
				if(item.position<pos){
					return item.position;
				}
			}
		}
		return -1;
	}

    public boolean hasResults(){
        return !bucketsInOrder.isEmpty();
    }

	public String toString(){
		return getAllResults().toString();
	}
	
}
