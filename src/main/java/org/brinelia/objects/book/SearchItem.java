/*
 * One search hit: a raw position and its file name, printed as "file position".
 */
package org.brinelia.objects.book;

class SearchItem {
	
	public int position;
	public String file;
	
	public SearchItem(int position, String file){
		this.position = position;
		this.file = file;
	}
	
	public String toString(){
		return file+" "+position;
	}

}
