/*
 * Renders a book from an EPUB source one page at a time into an off-screen bitmap, then copies
 * that bitmap to the display. The page on screen is held as a window of blocks, firstBlock with
 * its y offset down to lastBlock. prepareNextPage and preparePrevPage move this window, and render
 * lays blocks out from firstBlock downward. Before the text, pre-rendered cover bitmaps are shown
 * while firstPage is not -1. Drags, taps and volume keys drive swipe slides through pageShift or
 * corner flips through Corner, and the read position is then saved as a type 0 bookmark, while
 * type 1 bookmarks are the user's and show an icon. A search result adds a control that jumps
 * between matches.
 */
package org.brinelia.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.components.Block;
import org.brinelia.components.Line;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Link;
import org.brinelia.components.Word;
import org.brinelia.managers.BookManager;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.EPUBMetadataManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.Event;
import org.brinelia.objects.FileEntity;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.objects.book.SearchResult;
import org.brinelia.source.EPUBSource;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.components.Corner;
import org.brinelia.view.components.TextSearchControl;
import org.mitatia.R;

/**
 * Keeps one page of layout state between calls; updateImage must run before any page work, since
 * it allocates the bitmaps, the cover pages and the first block that the other methods read.
 */
public class BookSourceRenderer extends SourceRenderer	{

	//attributes
	private Book book;
	/**
	 * Paging mode, read from settings in init and replaced by changeMode; only swipe and flip
	 * modes lay out text in render and respond to taps and keys that turn pages.
	 */
	protected int mode;
	private TextSearchControl textSearchControl;
	/**
	 * Width in pixels of the page-colored gap drawn between the current page and its neighbour
	 * while swiping.
	 */
	private int pageSpace = 20;
	/**
	 * Tell which neighbour newPageImage holds during a swipe drag, so shiftPage moves the layout
	 * window only when the drag crosses to the other side; completePageShift clears both.
	 */
	private boolean nextPageLoaded = false;
	private boolean prevPageLoaded = false;
	/**
	 * Set when paging reaches the first cover page or the end of the text; they stop turns in that
	 * direction, and swipe fills that side with page color.
	 */
	private boolean firstPageReached = false;
	private boolean lastPageReached = false;
	/**
	 * True until the first render; the first text render then plays removeBookmarkAnimation when
	 * no user bookmark is on the page.
	 */
	private boolean firstTimeRender = true;
	/**
	 * Index into firstPages of the cover bitmap on screen, or -1 while text is shown; for example,
	 * 0 shows the first cover.
	 */
	private int firstPage = -1;

    /**
     * Set by preparePrevPage and cleared by prepareNextPage; while set, render leaves
     * chapter-start blocks at their computed offsets instead of pushing them down or to the next
     * page.
     */
    private boolean moveToPrevPage =	false;

	
	// first and last blocks of the current page
	private Block firstBlock;
	private Block lastBlock;
    private List<Bookmark> bookmarks;
	
	/**
	 * image is the page on screen; newPageImage receives the incoming page for swipe and flip
	 * animations.
	 */
	private Bitmap image, newPageImage;
	private Canvas canvas, newPageCanvas;
	/**
	 * Horizontal offset of the swiped page in pixels; a positive value reveals the previous page
	 * on the left, a negative one the next page on the right.
	 */
	private int pageShift;
    /**
     * Press coordinates kept by pointerPressed; the first drag in flip mode uses them to pick the
     * corner.
     */
    private int clickX;
	private int clickY;
	/**
	 * Flip in progress, set by the first drag and cleared on release; nextPage and prevPage create
	 * and clear their own.
	 */
	private Corner corner;
	/**
	 * Source position to open at; updateImage fetches the first block for it and prepareFirstPage
	 * offsets that block from it.
	 */
	private int position;
	/**
	 * Cover bitmaps built at the current page size, indexed by firstPage.
	 */
	private List<Bitmap> firstPages;
	
	/**
	 * Opens a file without a Book, so book stays null, firstPage stays -1 and position stays 0;
	 * createBoomark then saves nothing, and percentages are taken against the source size.
	 */
	public BookSourceRenderer(BaseDisplay bd, FileEntity file) throws Exception {
		source = new EPUBSource(file.getPath(), null);
		bookmarks = new ArrayList<Bookmark>();
		this.bd = bd;
		init();
	}

    /**
     * A null bookmark, or one at 0 with no href, sets firstPage to 0 so a cover shows first. A
     * null bookmark then falls back to the last read position, which sets where the text resumes:
     * the href's position when the bookmark has an href, otherwise its positionData.
     */
    public BookSourceRenderer(BaseDisplay bd, Book book, Bookmark bookmark) throws Exception {
    	bookmarks = BookmarkManager.instance.getAllBookmarksForBook(book);
    	if (bookmark == null || (bookmark.percentagePosition == 0 && Utils.isEmpty(bookmark.href)))	{
    		firstPage = 0;
    	}
		source = new EPUBSource(book.sourcePath, book.getEncoding());
		if (bookmark == null)	{
			bookmark =  BookmarkManager.instance.getLastReadPositionForBook(book);
		}
		if (bookmark != null)	{
			if (Utils.isEmpty(bookmark.href))	{
				position = bookmark.positionData;
			} else	{
				position = source.getPositionForHref(bookmark.href);
			}
		}
		this.bd = bd;
		this.book = book;
		init();
    }

	private void init() throws Exception{
		mode = SettingsManager.instance.getSettings().pagingMode;
    }

	/**
	 * Dropping image makes the next updateImage rebuild the bitmaps and covers at the new size;
	 * the first block gets the new width so it is laid out again.
	 */
	public void setWidth(int width)	{
		 this.image = null;
		 if (this.firstBlock != null)	{
    		 this.firstBlock.setWidth(width);
    	 }
		super.setWidth(width);
	}
	
	 public void setHeight(int height)	{
		 this.image = null;
	     super.setHeight(height);
	 }
	
	 /**
	  * newPageImage and newPageCanvas are created only for swipe and flip modes; changeMode
	  * creates them when switching to those modes.
	  */
	 private void updateImage() throws Exception	{
		 // A null image means first use or a size change; the covers are rebuilt at the same time
		 // so they match the page size.
		 if (image == null)	{
			 image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			 this.canvas = new Canvas(image);
			 if (mode == PAGING_MODE_SWIPE || mode == PAGING_MODE_FLIP)	{
				 newPageImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);;
				 this.newPageCanvas = new Canvas(newPageImage);
			 }
			 firstPages = new BookManager().prepareFirstPages(getWidth(), getHeight(), book);
		 }
		 
		 // The first block is fetched only once per renderer; a size change keeps it and relays it
		 // instead.
		 if (this.firstBlock == null)	{
			 this.firstBlock = getBlock(this.position);
			 this.prepareFirstPage();
			 saveCurrentPosition();
		 }
	 }
	 
	/**
	 * Renders a whole page into the given canvas, for example newPageCanvas for an incoming page;
	 * the display is updated only when it is the main canvas.
	 */
	public void render(Canvas canvas) throws Exception {
		render(0, this.getHeight(), canvas);
	}
	
	public void render() throws Exception {
		updateImage();
		render(0, this.getHeight(), canvas);
	}
	
	/**
	 * Draws either the current cover bitmap or, in swipe and flip modes, a column of blocks from
	 * firstBlock downward. Block y values are rewritten on the way, so after the call they
	 * describe this render's page.
	 */
	public void render(int fromY, int height, Canvas canvas) throws Exception {
		updateImage();
		canvas.drawColor(SettingsManager.instance.getSettings().pageColor);
		
		if (firstPage != -1)	{
			Bitmap bitmap = firstPages.get(firstPage);
			canvas.drawBitmap(bitmap, 0, 0, null);
			// Only the on-screen bitmap is copied to the display; renders into newPageCanvas stay
			// off screen as the incoming page.
			if (this.canvas.equals(canvas))	{
				bd.drawImage(image, getLeft(), getTop());
			}
			firstTimeRender = false;
		} else	{
			// Other modes get only the background color here.
			if (mode == PAGING_MODE_SWIPE || mode == PAGING_MODE_FLIP)	{
				Block block = firstBlock;
			    // shift is the y where the next block starts; it begins at the first block's
			    // offset, which is negative when that block began on an earlier page.
			    int shift = block.y;
			    
			    // The loop stops at the first block isFullVisible rejects; lastBlock ends as the
			    // last block drawn, which moveToNextPageBlock and click use to find where the next
			    // page starts.
			    while (block.isFullVisible(fromY, fromY + height) )	{
			    	this.lastBlock = block;
			    	// When paging forward, a chapter start at or below the top is moved down a
			    	// tenth of the page, for example to y 80 on an 800 px page.
			    	if (block.chapterStart && !moveToPrevPage)	{
			    		if (block.y >= 0)	{
			    			shift = height / 10;
			    			block.y = shift;
			    		}
			    	}
			    	shift += block.getHeight();
					block.render(canvas, fromY, fromY + height, SettingsManager.instance.getSettings().pageColor, true);
					block = getNextBlock(block);
					if (block == null)	{
						break;
					} else if (block.chapterStart && !moveToPrevPage)	{
						block.y = height + 1;
					} else	{
						block.y = shift;
					}
			    }
			}
			
			
			if (this.canvas.equals(canvas))	{
				bd.drawImage(image, getLeft(), getTop());
			}
			
			renderTextSearchControl();
			
			if (getBookmarkOnPage() != null)	{
				renderBookmark(canvas);
			}
			
			// firstTimeRender is cleared before the call because removeBookmarkAnimation renders
			// again; the icon shows at full alpha for 500 ms before sliding away.
			if (firstTimeRender == true)	{
				firstTimeRender = false;
				if (getBookmarkOnPage() == null)	{
					bd.flushGraphics();
					removeBookmarkAnimation(500, 255);
				} 
			}
		}
		
		
	}
	
	
	

	/**
	 * Returns the first type 1 bookmark whose position falls in a block from firstBlock to
	 * lastBlock. In a lines block the position must also lie inside a text line fully on screen,
	 * so a bookmark in the part of a block shown on another page does not match.
	 */
	private Bookmark getBookmarkOnPage() throws Exception	{
		for (Bookmark b : bookmarks)	{
			if (b.type == 1)	{
				Block block = this.firstBlock;
				do	{
					if (block.startPosition <= b.positionData && block.endPosition >= b.positionData)	{
						if (block instanceof LinesBlock)	{
							List<Line> lines = ((LinesBlock)block).lines;
							for (Line line : lines)	{
								if (line.isFullVisible(0, getHeight(), block.y))	{
									if (line.getPart(0).getPosition() <= b.positionData && line.getPart(line.parts.size() - 1).getPosition() >= b.positionData)	{
										return b;
									}
								}
							}
						} else	{
							return b;
						}
					}
					// lastBlock closes the page; without this check the walk would run on toward
					// the end of the book.
					if (block.equals(lastBlock))	{
						break;
					}
				} while ((block = getNextBlock(block)) != null);
			}
		}
		return null;
	 }

	 /**
	  * Draws the bookmark icon 5 px from the left at alpha 150 of 255.
	  */
	 private void renderBookmark(Canvas canvas) throws Exception	{
		 Paint paint = new Paint();
		 paint.setAlpha(150);
		canvas.drawBitmap(UI.getImage(R.drawable.bmark), 5, 0, paint);
	 }


	public void flush() {
		bd.drawImage(image, getLeft(), getTop());
	}
	
	public void pointerPressed(int x, int y) {
		 clickX=x;
		 clickY=y;
	}
	
	/**
	 * Swipe mode drags slide the page by the change in x; flip mode peels a corner chosen by the
	 * press quadrant.
	 */
	public void pointerDragged(int x, int y) throws Exception {
		 if (mode == PAGING_MODE_SWIPE)	{
			 shiftPage(x - bd.getxHistory(0));
		 }
		 
		 if (mode == PAGING_MODE_FLIP)	{
			 // The first drag picks a corner by the press quadrant: left half goes back, right
			 // half goes forward, with top-left 2, top-right 1, bottom-left 3 and bottom-right 4.
			 // The incoming page is rendered into newPageCanvas, and Corner gets a copy of the
			 // current image.
			 if(corner==null)
	            {
	                //top corners
	                if(clickX < (getWidth() / 2) && clickY < (getHeight() / 2) && !firstPageReached)	{
	                	preparePrevPage();
	                	this.render(newPageCanvas);
	                	corner = new Corner(canvas, 2, Bitmap.createBitmap(image), newPageImage,SettingsManager.instance.getSettings().pageColor);
	                }
	                if(clickX >= (getWidth() / 2) && clickY < (getHeight() / 2) && !lastPageReached)	{
	                	prepareNextPage();
	                	this.render(newPageCanvas);
	                	corner = new Corner(canvas, 1, Bitmap.createBitmap(image), newPageImage,SettingsManager.instance.getSettings().pageColor);
	                }

	                //bottom corners
	                if(clickX < (getWidth() / 2) && clickY >= (getHeight() / 2) && !firstPageReached)	{
	                	preparePrevPage();
	                	this.render(newPageCanvas);
	                	corner = new Corner(canvas, 3, Bitmap.createBitmap(image), newPageImage,SettingsManager.instance.getSettings().pageColor);
	                }
	                if(clickX >= (getWidth() / 2) && clickY >= (getHeight() / 2) && !lastPageReached)	{
	                	prepareNextPage();
	                	this.render(newPageCanvas);
	                	corner = new Corner(canvas, 4, Bitmap.createBitmap(image), newPageImage,SettingsManager.instance.getSettings().pageColor);
	                }
	            }
	            else
	            {
	                // Later drags move the corner and show the frame.
	                corner.moveCorner(x, y);
	                corner.render();
	                flush();
	            }
		 }
	}

    /**
     * Ends a swipe with the completing or return slide, or ends a flip; in both cases the read
     * position is saved afterwards.
     */
    public void pointerReleased(int x, int y) throws Exception {
    	
    	if (mode == PAGING_MODE_SWIPE)	{
    		completePageShift();
    	}
    	
    	if (mode == PAGING_MODE_FLIP)	{
    		if(corner!=null)
            {
                // On a flip that cannot complete, the window is moved back so it again describes
                // the page still shown: corners 2 and 3 had prepared the previous page, so
                // prepareNextPage undoes it, and corners 1 and 4 the reverse.
                if(!corner.canCompleteFlip())
                {
                    if ((corner.getCornerType() == 2 || corner.getCornerType() == 3) && !firstPageReached)
                    {
                        prepareNextPage();
                    }
                    if ((corner.getCornerType() == 1 || corner.getCornerType() == 4) && !lastPageReached)
                    {
                    	preparePrevPage();
                    }


                }
                corner.completeFlip(new Event() {
					public void execute() throws Exception {
						flush();
						bd.flushGraphics();
						
					}
				});
                // Cleared so the next drag starts a new flip.
                corner = null;
            }
    	}
    	
    	saveCurrentPosition();
	}
	
	/**
	 * Adds the drag delta to pageShift; the first time the drag crosses to a side, that side's
	 * neighbour is prepared and rendered into newPageCanvas.
	 */
	private void shiftPage(int x) throws Exception {

		pageShift += x;
		
		if(pageShift>0 && !prevPageLoaded)
        {
            // When the next page is loaded, the window is one page ahead, so it moves back twice:
            // once to the current page and once to the previous one. Each render between moves
            // rewrites block offsets and lastBlock, which the following move reads.
            if(nextPageLoaded)
            {
            	preparePrevPage();
            	this.render(newPageCanvas);
            }
            preparePrevPage();
            this.render(newPageCanvas);
            prevPageLoaded =true;
            nextPageLoaded =false;
        }
        if(pageShift<0 && !nextPageLoaded)
        {
            if(prevPageLoaded)
            {
            	prepareNextPage();
            	this.render(newPageCanvas);
            }
            prepareNextPage();
            this.render(newPageCanvas);
            nextPageLoaded=true;
            prevPageLoaded=false;
        }
        renderPageShift();
	}

	/**
	 * Draws the current page at pageShift with the gap and neighbour beside it. For example, at
	 * width 480 and shift -100, the page is at -100, the gap at 380 and the next page at 400. At a
	 * book end the neighbour area is filled with page color.
	 */
	private void renderPageShift() throws Exception {
		if(pageShift<0)
		{
		    bd.drawImage(image, pageShift, getTop());
		    bd.fillRect(pageShift+image.getWidth(), getTop(), pageSpace, getHeight(), SettingsManager.instance.getSettings().pageColor);
		    bd.drawImage(newPageImage, pageShift+image.getWidth()+pageSpace, getTop());
		    if (lastPageReached)	{
		    	bd.fillRect(pageShift+image.getWidth()+pageSpace, getTop(), getWidth(), getHeight(), SettingsManager.instance.getSettings().pageColor);
		    } else	{
		    	bd.drawImage(newPageImage, pageShift+image.getWidth()+pageSpace, getTop());
		    }
		}
		if(pageShift>0)
		{
			
			if (firstPageReached)	{
				bd.fillRect(pageShift-pageSpace-newPageImage.getWidth(), getTop(), getWidth(), getHeight(), SettingsManager.instance.getSettings().pageColor);
			} else	{
				bd.drawImage(newPageImage, pageShift-pageSpace-newPageImage.getWidth(), getTop());
			}
		    bd.fillRect(pageShift-pageSpace, getTop(), pageSpace, getHeight(), SettingsManager.instance.getSettings().pageColor);
		    bd.drawImage(image, pageShift, getTop());
		}
		
		renderTextSearchControl();
	}

	/**
	 * On release, a drag over a fifth of the width, for example more than 96 px at width 480,
	 * finishes the turn. A shorter drag, or one toward an end already reached, slides back and
	 * restores the window with the opposite prepare call.
	 */
	private void completePageShift() throws Exception {
		if (pageShift == 0)	{
			return;
		}

		
		int[] steps = null;
		int sign = 1;

		if(pageShift>0)
		{
			
		    if(pageShift>getWidth()/5  && !firstPageReached)
		    {
		        // Distance left to finish; for example, 480 + 20 - 150 gives 350 for a 150 px drag
		        // at width 480.
		        steps = Utils.getFastScrollSteps(getWidth()+pageSpace-pageShift);
		    }
		    else
		    {
		        // Sliding back moves toward zero, hence the negative sign; prepareNextPage undoes
		        // the previous page prepared during the drag.
		        sign = -1;
		        steps = Utils.getFastScrollSteps(pageShift);
		        if(!firstPageReached)
		        	prepareNextPage();
		    }
		    
		}
		if(pageShift<0)
		{
		    // A leftward drag long enough finishes the turn forward; otherwise it slides back and
		    // preparePrevPage undoes the next page prepared during the drag.
		    if(-pageShift>getWidth()/5  && !lastPageReached)
		    {
		        steps = Utils.getFastScrollSteps(getWidth()+pageSpace+pageShift);
		        sign = -1;
		    }
		    else
		    {
		        steps = Utils.getFastScrollSteps(-pageShift);
		        if(!lastPageReached)
		        	preparePrevPage();
		    }
		}
		
		int speed = SettingsManager.instance.getSettings().animationSpeed;
		
		// Steps run from the last index down; each one redraws and flushes, then sleeps for the
		// animation-speed setting in milliseconds.
		for(int j=steps.length-1;j>=0;j--)
        {

            pageShift +=steps[j]*sign;
            this.renderPageShift();
            bd.flushGraphics(getTop(), getLeft(), getWidth(), getHeight());
            try {
            	Thread.sleep(speed);	
            } catch (InterruptedException e) {
            	
            }
        }
		
		
		
		// The window now describes the page left on screen, so a full render rebuilds the main
		// bitmap from it.
		pageShift = 0;
		nextPageLoaded =false;
		prevPageLoaded =false;
		
		this.render();
		
	}

    /**
     * The search control gets the tap first. A tap in the top-left fifth toggles a bookmark, for
     * example x < 96 and y < 160 on a 480 by 800 page; otherwise the right half turns forward and
     * the left half back.
     */
    public void click(int x, int y) throws Exception {
    	if (textSearchControl != null && textSearchControl.click(x, y))	{
    		return;
    	}
    	if (x < getWidth() / 5 && y < getHeight() / 5)	{
    		 Bookmark bookmark  = getBookmarkOnPage();
    		 if (bookmark == null)	{
    			 addBookmark();
    		 } else	{
    			 removeBookmark(bookmark);
    		 }
    	} else	if (this.mode == PAGING_MODE_SWIPE || this.mode == PAGING_MODE_FLIP)	{
	    	if (x > getWidth() / 2)	{
	    		// On a cover page no text has been laid out yet, so there is no last block; a last
	    		// block that runs below the page goes on on the next one.
	    		if (!lastPageReached && (firstPage != -1 || getNextBlock(this.lastBlock) != null
	    				|| lastBlock.y + lastBlock.getHeight() > getHeight()))	{
	    			nextPage();
	    		}
	    	} else	{
	    		// Going back by tap needs a block before firstBlock.
	    		if (!firstPageReached && getPrevBlock(this.firstBlock) != null)	{
	    			prevPage();
	    		}
	    	}
    	}
    }

    /**
     * Deletes the bookmark from storage and from the list, then animates the icon away starting
     * from alpha 150, the alpha renderBookmark uses.
     */
    private void removeBookmark(Bookmark bookmark) throws Exception {
  		BookmarkManager.instance.removeBookmark(bookmark);
  		this.bookmarks.remove(bookmark);
  		removeBookmarkAnimation(0, 150);
	}

	public void keyPressed(int keyCode) throws Exception {
    	// Volume down turns to the next page, volume up to the previous page.
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)	{
    		if (this.mode == PAGING_MODE_SWIPE || mode == PAGING_MODE_FLIP)	{
    			 nextPage();
    		}
    	} else	if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)	{
    		if (this.mode == PAGING_MODE_SWIPE || mode == PAGING_MODE_FLIP)	{
   			 prevPage();
    		}
    	}
    	// Saved after every key, including keys that turn no page.
    	saveCurrentPosition();
	}

	/**
	 * Moves the window forward, then animates: swipe slides left with swapPage(-1), while flip
	 * renders the new page and plays a forward flip, which is skipped when the end of the text has
	 * been reached.
	 */
	private void nextPage() throws Exception {
			
		prepareNextPage();
		
		if (mode == PAGING_MODE_SWIPE)	{
			swapPage(-1);
		} else {
			if (!lastPageReached)	{
			   	this.render(newPageCanvas);
			   	corner = new Corner(canvas, 2, Bitmap.createBitmap(image), newPageImage,SettingsManager.instance.getSettings().pageColor);;
			   	corner.flipForward(new Event() {
					
					@Override
					public void execute() throws Exception {
						flush();
						bd.flushGraphics();
					}
				});
		      	corner = null;
			}
		}
	}

	/**
	 * Moves the window back, then slides right in swipe mode or plays a backward flip unless the
	 * first cover has been reached.
	 */
	private void prevPage() throws Exception {
		preparePrevPage();		
		if (mode == PAGING_MODE_SWIPE)	{
			swapPage(1);
		} else	{
			if (!firstPageReached)	{
				 this.render(newPageCanvas);
				 corner = new Corner(canvas, 2, Bitmap.createBitmap(image), newPageImage,SettingsManager.instance.getSettings().pageColor);;
				 corner.flipBackward(new Event() {
						
						@Override
						public void execute() throws Exception {
							flush();
							bd.flushGraphics();
						}
					});
		        corner = null;
			}
		}
	}

	
	/**
	 * Renders the target page into newPageCanvas, slides by a full page plus gap, e.g. 500 px at
	 * width 480, then copies it into the main bitmap.
	 */
	private void swapPage(int sign) throws Exception {
		this.render(newPageCanvas);

		int[] steps = Utils.getFastScrollSteps(getWidth()+pageSpace);
		
		int speed = SettingsManager.instance.getSettings().animationSpeed;
		
		for(int j=steps.length-1;j>=0;j--)
        {

            pageShift +=steps[j] * sign ;
            this.renderPageShift();
            bd.flushGraphics(getTop(), getLeft(), getWidth(), getHeight());
            try {
            	Thread.sleep(speed);	
            } catch (InterruptedException e) {
            	
            }
        }
		
		// After the slide, the incoming page's pixels are copied into image with an identity
		// matrix, so it becomes the page on screen.
		canvas.drawBitmap(newPageImage, new Matrix(), null);
		pageShift = 0;
	}
	

	private void renderTextSearchControl() {
		if (textSearchControl != null)	{
			textSearchControl.render();
		}
	}
	
	/**
	 * On covers, advances the cover index; for example, with two covers, 1 becomes 2, which is
	 * past the end and switches to text at -1. That switch leaves the block window as set up at
	 * open. In text, the window moves past lastBlock, and a lines block's offset is corrected
	 * downward.
	 */
	private void prepareNextPage() throws Exception	{
		moveToPrevPage = false;
		if (firstPage != -1)	{
			firstPage++;
			firstPageReached = false;
		}
		
		if (firstPage >= firstPages.size())	{
			firstPage = -1;
		} else	if (firstPage == -1)	{
			moveToNextPageBlock();
			
			if (firstBlock instanceof LinesBlock)	{
				((LinesBlock)firstBlock).correctPositionDown(0, getHeight());
			}
		}
	
	}
	
	/**
	 * On covers, steps the index down, clamping at 0 and setting firstPageReached. With no block
	 * before firstBlock, the text switches to the last cover. Otherwise the window moves back a
	 * page and the first block is adjusted so it starts on screen.
	 */
	private void preparePrevPage() throws Exception	{	
		moveToPrevPage = true;
		if (firstPage != -1)	{
			firstPage--;
			if (firstPage <= 0)	{
				firstPage = 0;
				firstPageReached = true;
			} 
		}
		
		if (getPrevBlock(firstBlock) == null && firstPage == -1)	{
			firstPage = firstPages.size() - 1;
		}
		
		if (firstPage == -1)	{
			moveToPrevPageBlock();
			if (firstBlock instanceof LinesBlock){
				((LinesBlock)firstBlock).correctPositionUp(0, getHeight());
			} else if (firstBlock.y < 0)	{
				firstBlock = getNextBlock(firstBlock);
				firstBlock.y = 0;
			}
			// If the first block is still off the page, the next block takes the top at y 0.
			if (firstBlock.isVisible(0, getHeight()) == false)	{
				firstBlock = getNextBlock(firstBlock);
				firstBlock.y = 0;
			}
		}
	}

	/**
	 * For example, with page height 800, a lastBlock at y 600 and height 500 ends at 1100, so it
	 * stays first at y -200 and its last 300 px open the page. When no block follows,
	 * lastPageReached is set and the window is unchanged.
	 */
	private void moveToNextPageBlock() throws Exception {
		/*continue the last block on the next page, or start the page with the following block at top position 0*/
		if (lastBlock.y + lastBlock.getHeight() > getHeight())	{
			firstBlock = lastBlock;
			firstBlock.y = lastBlock.y - getHeight();
		} else	{
			Block nextBlock = getNextBlock(lastBlock);
			if (nextBlock != null)	{
				firstBlock = nextBlock;
				firstBlock.y = 0;
			} else	{
				lastPageReached = true;
			}
		}
	}
	
	/**
	 * Builds the previous page bottom-up. The block ending it is firstBlock shifted down a page
	 * when it began above the top, or else the block before it aligned to the bottom; blocks are
	 * then stacked upward until one has y < 0. For example, at height 800, a 300 px block sits at
	 * 500 and a 600 px block above it at -100, which ends the loop. At the start of the book the
	 * first block is pinned at y 0.
	 */
	private void moveToPrevPageBlock() throws Exception {
		lastPageReached = false;
		if (firstBlock.y < 0)	{
			lastBlock = firstBlock;
			lastBlock.y = lastBlock.y + getHeight();
		} else	{
			Block prevBlock = getPrevBlock(firstBlock);
			if (prevBlock != null)	{
				lastBlock = prevBlock;
				lastBlock.y = getHeight() - lastBlock.getHeight();
			}
		}
		firstBlock = lastBlock;
		while (firstBlock.y >= 0)	{
			int lastY = firstBlock.y;
			Block prevBlock = getPrevBlock(firstBlock);
			if (prevBlock != null)	{
				firstBlock = prevBlock;
				firstBlock.y = lastY - firstBlock.getHeight();
			} else	{
				firstBlock.y = 0;
				break;
			}
		}
	}

	/**
	 * Sets the first block's offset from the shift computed for position.
	 */
	private void prepareFirstPage() throws Exception {
		firstBlock.y = getBlockShiftByPosition(position);
	}
	
	/**
	 * Cleans EPUB metadata kept for the book's path before closing the source.
	 */
	public void close()	{
		if (this.book != null && this.book.isEPUB())	{
			EPUBMetadataManager.clean(this.book.sourcePath);
		}
		source.close();
	}

    /**
     * The read position is a type 0 bookmark; addBookmark uses type 1 for user bookmarks.
     */
    private void saveCurrentPosition() throws Exception	{
		createBoomark(0);
	}
    
	/**
	 * Returns false with nothing saved when there is no book or the read-position bookmark has
	 * positionData -1; only type 1 bookmarks join the in-memory list.
	 */
	private boolean createBoomark(int type) throws Exception {
		if (book != null)
		{
			Bookmark bookmark = getBookmarkForReadPosition();
			
			if (-1 != bookmark.positionData)	{
				bookmark.bookId = book.getId();
				bookmark.type = type;
				BookmarkManager.instance.saveBookmark(bookmark);
				if (1 == type)	{
					bookmarks.add(bookmark);
				}
				return true;
			}
		} 
		return false;
	}
	
	
	public void addBookmark() throws Exception{
		if (createBoomark(1))
			addBookmarkAnimation();
	}
	

	/**
	 * Slides the icon down from above the top in steps, then fades it by lowering alpha as the
	 * steps add up, and finally draws it at alpha 150 into the page bitmap so later flushes keep
	 * it.
	 */
	private void addBookmarkAnimation() throws Exception {
		Bitmap bookmark = UI.getImage(R.drawable.bmark);
		int[] steps = Utils.getFastScrollSteps(bookmark.getHeight());
		
		int shift = 0;
		for(int j = steps.length - 1; j >= 0; j--)        {
            shift += steps[j];
            bd.drawImage(image, getLeft(), getTop());
            bd.drawImage(bookmark, 5, -bookmark.getHeight() + shift, null);
            bd.flushGraphics(getLeft(), getTop(), bookmark.getWidth() + 5, bookmark.getHeight());
            try {
            	Thread.sleep(1);
            } catch (InterruptedException e)	{
            	e.printStackTrace();
            }
        }
		steps = Utils.getFastScrollSteps(100);
		shift = 0;
		for(int j = 0; j < steps.length; j++)        {
            shift += steps[j];
            bd.drawImage(image, getLeft(), getTop());
            Paint paint = new Paint();
            paint.setAlpha(255 - shift);
            bd.drawImage(bookmark, 5, 0, paint);
            bd.flushGraphics(getLeft(), getTop(), bookmark.getWidth() + 5, bookmark.getHeight());
            try {
            	Thread.sleep(1);
            } catch (InterruptedException e)	{
            	e.printStackTrace();
            }
       }
		renderBookmark(canvas);
	}
	
	/**
	 * Renders the page again, shows the icon at startAlpha, optionally waits startSleepTime ms,
	 * then slides it up out of view; the first render passes 500 and 255, and a removal passes 0
	 * and 150.
	 */
	private void removeBookmarkAnimation(int startSleepTime, int startAlpha) throws Exception {
		this.render();
		Bitmap bookmark = UI.getImage(R.drawable.bmark);
		Paint paint = new Paint();
        paint.setAlpha(startAlpha);
        bd.drawImage(image, getLeft(), getTop());
        bd.drawImage(bookmark, 5,  0, paint);
        bd.flushGraphics(getLeft(), getTop(), bookmark.getWidth() + 5, bookmark.getHeight());
        if (startSleepTime > 0)	{
        	Thread.sleep(startSleepTime);
        }
		int[] steps = Utils.getFastScrollSteps(bookmark.getHeight());
		int shift = 0;
		for(int j = 0; j < steps.length; j++)        {
            shift += steps[j];
            bd.drawImage(image, getLeft(), getTop());
            bd.drawImage(bookmark, 5, 0 - shift, paint);
            bd.flushGraphics(getLeft(), getTop(), bookmark.getWidth() + 5, bookmark.getHeight());
            try {
            	Thread.sleep(1);
            } catch (InterruptedException e)	{
            	e.printStackTrace();
            }
       }
	}

	/**
	 * Position reached at the page bottom, taken from lastBlock's lines; -1 when the page does not
	 * end in a lines block, and the block's start when the block reports -1.
	 */
	public int getReadPosition()	{
		if (lastBlock != null)	{
			if (lastBlock instanceof LinesBlock)	{
				int position = ((LinesBlock)lastBlock).getReadPosition(0, getHeight());
				if (-1 == position)	{
					return lastBlock.startPosition;
				}	else	{
					return position;
				}
				
			}
		}
		return -1;
	}
	
	/**
	 * Position at the top of the page from the first lines block, or -1 when there is none.
	 */
	public int getViewPosition()	{
		if (firstBlock != null)	{
			if (firstBlock instanceof LinesBlock)	{
				return ((LinesBlock)firstBlock).getViewPosition(0,getHeight());
			}
		}
		return -1;
	}
	
	/**
	 * Maps -1 to 0; for example, with a book start of 1000 and an end of 5000, position 3000 gives
	 * 0.5, and without a book the source size is the divisor.
	 */
	public float getPercentValueOfPosition(int position)	{
		return  -1 == position ? 0 :  book != null ? (position - book.startPosition) / (float)(book.endPosition - book.startPosition) : position / (float)source.getSize();
	}

	
    /**
     * Clears both end flags and allocates the incoming page buffer whenever switching into swipe
     * or flip mode.
     */
    public void changeMode(int mode)    {
        this.mode = mode;
        if (mode == PAGING_MODE_SWIPE || mode == PAGING_MODE_FLIP)	{
        	firstPageReached = false;
        	lastPageReached = false;
        	newPageImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        	newPageCanvas = new Canvas(newPageImage);
        }
    }

	@Override
	public Block getCurrentBlock() {
		return firstBlock;
	}

	/**
	 * Finds the visible block strictly spanning y and asks a lines block for the word at y
	 * relative to the block's top; a y on a block edge or over other block types gives null.
	 */
	public Word getWordForPointer(int x, int y) throws Exception {
		Block block = firstBlock;
		while (block != null && block.isVisible(0, getHeight()))	{
			if (block.y < y && block.y + block.getHeight() > y) {
				if (block instanceof LinesBlock)	{
					return ((LinesBlock)block).getWordForPointer(x, y - block.y);
				}
			}
			block = getNextBlock(block);
		}
		return null;
	}

	/**
	 * Clears the selection in every visible block, then selects in lines blocks overlapping the
	 * vertical span between the two points.
	 */
	public void selectRange(float fromX, float fromY,
			float toX, float toY, int holderPosition) throws Exception {
		/*
		 * find begin selection position
		 * find end selection position
		 */
		float yTop = toY < fromY ? toY : fromY;
		float yBottom = toY < fromY ? fromY : toY;
		Block block = firstBlock;
		while (block != null && block.isVisible(0, getHeight()))	{
			block.deselect();
			if (yTop < block.y + block.getHeight() && yBottom > block.y) {
				if (block instanceof LinesBlock)	{
					((LinesBlock)block).selectRange(fromX, fromY, toX, toY, holderPosition);
				}
			}
			block = getNextBlock(block);
		}
	}

	public Word getFirstSelectedWord() throws Exception {
		Block block = firstBlock;
		while (block != null && block.isVisible(0, getHeight()))	{
			if (block instanceof LinesBlock)	{
				List<Word> words = ((LinesBlock)block).getWords();
				for (Word word : words)	{
					if (word.selected)	{
						return word;
					}
				}
			}
			block = getNextBlock(block);
		}
		return null;
	}
	
	/**
	 * Scans backward from lastBlock and each block's words from the end, so it finds the selected
	 * word nearest the page bottom.
	 */
	public Word getLastSelectedWord() throws Exception {
		Block block = lastBlock;
		while (block != null && block.isVisible(0, getHeight()))	{
			if (block instanceof LinesBlock)	{
				List<Word> words = ((LinesBlock)block).getWords();
				for (int i = words.size() - 1; i >= 0; i--)	{
					if (words.get(i).selected)	{
						return words.get(i);
					}
				}
			}
			block = getPrevBlock(block);
		}
		return null;
	}

	public void deselectAll() throws Exception {
		Block block = firstBlock;
		while (block != null && block.isVisible(0, getHeight()))	{
			if (block instanceof LinesBlock)	{
				((LinesBlock)block).deselect();
			}
			block = getNextBlock(block);
		}
	}

	/**
	 * Joins selected words with spaces, with a newline between lines blocks, trimmed at both ends.
	 */
	public String getSelectedText() throws Exception {
		Block block = firstBlock;
		StringBuffer sb = new StringBuffer();
		// The book may end on this page.
		while (block != null && block.isVisible(0, getHeight()))	{
			if (block instanceof LinesBlock)	{
				if (sb.length() > 0)	{
					sb.append("\n");
				}
				List<Word> words = ((LinesBlock)block).getSelectedWords();
				for (Word word : words)	{
					sb.append(word.text + " ");
				}
			}
			block = getNextBlock(block);
		}
		return sb.toString().trim();
	}
	

	public Book getBook() {
		return book;
	}
	
	/**
	 * Forward jumps within 100000 positions walk from firstBlock to the first block ending after
	 * the target; longer jumps fetch the block from the source. Backward jumps try the block cache
	 * first. The block then gets the offset for the target, and the page is rendered.
	 */
	public void jumpTo(int viewPosition) throws Exception	{
		// A jump leaves the cover pages for the text.
		firstPage = -1;
		if (viewPosition > getViewPosition())	{		
			if (viewPosition - firstBlock.endPosition <= 100000)	{
				Block block = firstBlock;
				while (block != null)	{
					if (block.endPosition > viewPosition)	{
						this.firstBlock = block;
						break;
					}
					block = getNextBlock(block);
				}
			} else	{
				this.firstBlock = getBlock(viewPosition);
			}
		} else	{		
			Block block = getBlockFromCacheForPosition(viewPosition);
			if (block != null)	{
				this.firstBlock = block;
			} else	{
			this.firstBlock = getBlock(viewPosition);
			}
		}
		this.firstBlock.y = getBlockShiftByPosition(viewPosition);
		this.render();
	}

	/**
	 * Replaces any earlier search, places the control at the page bottom, and jumps to the first
	 * match after the top of the page, or to the last match before it when none follows.
	 */
	@Override
	public void setSearchResult(SearchResult searchResult) throws Exception {
		stopSearch();
		super.setSearchResult(searchResult);
		textSearchControl = new TextSearchControl(bd, this, searchResult);
		textSearchControl.y = getHeight() - textSearchControl.getHeight() - 1;
		int position = textSearchControl.searchResult.getPositionAfter(getViewPosition());
		if (position > 0)	{
			this.jumpTo(position);
			checkSearchButtons();
		} else	{
			position = textSearchControl.searchResult.getPositionBefore(getViewPosition());
			this.jumpTo(position);
			checkSearchButtons();
		}
	}
	
	public Block getFirstVisibleBlock()	{
		return firstBlock;
	}

	@Override
	public void stopSearch() throws Exception {
		super.stopSearch();
		textSearchControl = null;
		this.render();
	}

	/**
	 * Searching from the read position skips matches already on the page.
	 */
	public void nextSearch() throws Exception {
		int position = textSearchControl.searchResult.getPositionAfter(getReadPosition());
		this.jumpTo(position);
		checkSearchButtons();
	}

	public void prevSearch()  throws Exception{
		int position = textSearchControl.searchResult.getPositionBefore(getViewPosition());
		this.jumpTo(position);
		checkSearchButtons();
	}
	
	/**
	 * Enables both buttons, disables each side with no match left, then redraws the page and the
	 * control.
	 */
	private void checkSearchButtons()	{
		this.textSearchControl.enablePrevButton();
		this.textSearchControl.enableNextButton();
		int value = textSearchControl.searchResult.getPositionAfter(getReadPosition());
		if (value < 0)	{
			textSearchControl.disableNextButton();
		}
		value = textSearchControl.searchResult.getPositionBefore(getViewPosition());
		if (value < 0)	{
			textSearchControl.disablePrevButton();
		}
		flush();
		this.textSearchControl.render();
	}

	public boolean isInTextSearchMode() {
		return this.textSearchControl != null;
	}

	/**
	 * The status bar is drawn only on text pages, not on covers.
	 */
	public boolean canRenderStatusBar() {
		return firstPage == -1; 
	}

	/**
	 * Resolves the link's href to a source position and jumps there.
	 */
	public void jumpTo(Link link) throws Exception {
		int position = source.getPositionForHref(link.href);
		jumpTo(position);
	}
}
