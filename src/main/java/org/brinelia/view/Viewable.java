/*
 * Contract for a screen: it receives a BaseDisplay, draws itself through show and render, reports
 * size, and handles touch, key and lifecycle events. In both implementations shown, getWidth and
 * getHeight read the display, so it must be set first.
 */
package org.brinelia.view;

public interface Viewable
{
	public void sizeChanged() throws Exception;
	
	public void setBaseDispaly(BaseDisplay display);

	public void show() throws Exception;
	
	public void render() throws Exception;
	
	public void hide();
	
	public void hideMessageBox() throws Exception;
	
	public int getWidth();
	public int getHeight();
	
	public void flushGraphics(int x, int y, int width, int height);

	public BaseDisplay getDisplay();
	
	public void pointerDragged(int x, int y) throws Exception;
	public void pointerPressed(int x, int y) throws Exception;
	public void pointerReleased(int x, int y) throws Exception;
	
	public void hold(int x, int y) throws Exception;
	
	public void click(int x, int y) throws Exception;

	public void keyPressed(int keyCode) throws Exception;

	public void ready();
	
}
