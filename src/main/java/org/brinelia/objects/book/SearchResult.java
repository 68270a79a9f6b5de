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
	private List<List<SearchItem>> list = new ArrayList<List<SearchItem>>();
	private int phraseLength;
	private Charset encoding;
	private Charset utf8 = Charset.forName("utf-8");
	
	/**
	 * Adds to phraseLength without resetting it; in UTF-8 each char counts its encoded size, so
	 * the length matches raw positions.
	 */
	public void setSearchPhrase(char[] ch,Charset cs){
		encoding = cs;
		for(int i=0;i<ch.length;i++){
			if(encoding.equals(utf8)){
				phraseLength += Utils.getUTFCharSize(ch[i]);
			}else{
				phraseLength++;
			}
		}
	}
	
	public void addSearchPosition(int pos,String fileName){
		// Bucket key is pos/10000, so 23456 goes to bucket 2.
		Integer i = Integer.valueOf(pos/10000);
		List<SearchItem> sr = result.get(i);
		if(sr==null){
			sr = new ArrayList<SearchItem>();
			result.put(i, sr);
			list.add(sr);
		}
		sr.add(new SearchItem(pos,fileName));
	}
	
	public void selectWord(Word w){
		if(result.isEmpty())
			return;
		int p = w.position;
		int l = w.len;
		// The buckets of the word's start and end, as a hit inside it may lie past a bucket edge.
		List<SearchItem> list = new ArrayList<SearchItem>();
		for(int b=p/10000;b<=(p+l)/10000;b++){
			if(result.get(Integer.valueOf(b))!=null) list.addAll(result.get(Integer.valueOf(b)));
		}
		if(list.isEmpty()) {
			return;
		}
		for(SearchItem sp:list){
			// A hit is marked only when it lies wholly inside the word.
			if(p<=sp.position&&(p+l)>=(sp.position+phraseLength)){
				highLightWord(w,sp.position-p,phraseLength);
			}
		}
	}
	
	/*
	 * recalculate raw positions to 
	 * chars positions
	 */
	private void highLightWord(Word w, int m, int len) {
		// m is the hit's raw offset from the word start. Example with one unit per char, m=2,
		// len=3: start index 2, end index 4 inclusive. If a bound is never reached, it keeps
		// covering the whole word.
		w.startHighlightPosition = 0;
		w.endHighlightPosition = w.text.length()-1;
		char[] ch = w.text.toCharArray();
		int p = 0;
		for(int i=0;i<ch.length;i++){
			if(encoding.equals(utf8)){
				p+=Utils.getUTFCharSize(ch[i]);
			}else{
				p++;
			}
			if(p>m){
				w.startHighlightPosition = i;
				break;
			}
		}
		p = 0;
		for(int i=0;i<ch.length;i++){
			if(encoding.equals(utf8)){
				p+=Utils.getUTFCharSize(ch[i]);
			}else{
				p++;
			}
			if(p>=(m+len)){
				w.endHighlightPosition = i;
				break;
			}
		}
	}

	public List<SearchItem> getAllResults() {
		List<SearchItem> res = new ArrayList<SearchItem>();
		Set<Integer> set = result.keySet();
		Iterator<Integer> it = set.iterator();
		while(it.hasNext()){
			Integer i = it.next();
			List<SearchItem> list = result.get(i);
			res.addAll(list);
		}
		return res;
	}
	
	/**
	 * First hit after pos, or -1; relies on hits having been added in ascending position order.
	 */
	public int getPositionAfter(int pos){
		int r = -1;
		int q = pos/10000;
		Set<Integer> set = result.keySet();
		out:for(Integer i:set){
			if(i.intValue()<q) continue;
			List<SearchItem> sl = result.get(i);
			for(SearchItem s:sl){
				if(s.position>pos){
					r = s.position;
					break out;
				}
			}
		}
		return r;
	}
	
	/**
	 * Last hit before pos, or -1, under the same ordering rule.
	 */
	public int getPositionBefore(int pos){
		for(int i=list.size()-1;i>=0;i--){
			List<SearchItem> sl = list.get(i);
			for(int j=sl.size()-1;j>=0;j--){
				SearchItem s = sl.get(j);
				if(s.position<pos){
					return s.position;
				}
			}
		}
		return -1;
	}

    public boolean hasResults(){
        return !list.isEmpty();
    }

	public String toString(){
		return getAllResults().toString();
	}
	
}
