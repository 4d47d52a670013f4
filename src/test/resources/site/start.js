addString('Welcome');
playSound('beep.wav');
addComponent(createImage(40, 'Next page', '> Next page <'));
setFocus(40);
