addString('The sound again, from the cache');
playSound('beep.wav');
addComponent(createImage(5, 'Send SMS', '> Send SMS <'));
setFocus(5);
