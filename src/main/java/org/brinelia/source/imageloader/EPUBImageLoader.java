/*
 * Finds an image block's bitmap among the book's files. getImage takes the first file from
 * EPUBMetadata.getAllFiles whose href appears, ignoring case, inside the image's href, opens its
 * path through FileEntity and decodes it with BitmapFactory. With no matching file it returns
 * null, which extractImage treats as nothing to set.
 */
package org.brinelia.source.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.List;

import org.brinelia.components.ImageBlock;
import org.brinelia.objects.FileEntity;
import org.brinelia.source.epub.EPUBFile;
import org.brinelia.source.epub.EPUBMetadata;

public class EPUBImageLoader extends ImageLoader {
	private EPUBMetadata meta;
	
	public EPUBImageLoader(EPUBMetadata meta){
		this.meta=meta;
	}

	@Override
	public Bitmap getImage(ImageBlock img) throws Exception {
		List<EPUBFile> files = meta.getAllFiles();
		String path = "";
		for(EPUBFile file:files){
			if(img.href.toLowerCase().indexOf(file.href.toLowerCase())!=-1){
				path=file.path;
				break;
			}
		}
		
		Bitmap image=null;
		if(!"".equals(path)){
			FileEntity fileEntity = new FileEntity(path);
			
			image=BitmapFactory.decodeStream(fileEntity.getInputStream());			
		}
		
		return image;
	}

}
