g = tileGrid(30, 16, 16, 2, 3);
g.setFrameSlice(0, 0, 'tiles.png', 0, 0, 16, 16, 0, 0);
g.setFrameSlice(0, 1, 'tiles.png', 16, 0, 16, 16, 16, 0);
g.setFrameSlice(1, 0, 'tiles.png', 16, 0, 16, 16, 0, 0);
g.setFrameSlice(1, 2, 'missing.png', 0, 0, 16, 16, 32, 0);
g.cleanSlice(1, 0);
addComponent(g);
