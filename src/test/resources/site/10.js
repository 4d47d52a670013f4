addString('Screen');
setColor(255, 0, 0);
fillRect(100, 120, 30, 20);
setColor(0, 0, 255);
drawLine(0, 160, 170, 160);
addComponent(createImage(11, 'Go', 'Go!'));
changeImage(11, 'A much longer label');
addComponent(createImage(12, 'Hide me', 'Hide me'));
setGroupVisible(12, 0 == 1);
setFocus(11);
alert('Saved', 2);
popup('ticker', 0, 50, 10, 0, 1 == 1, 'x');
function yes() { addString('Yes was chosen'); }
function no() { addString('No was chosen'); }
confirm('Sure?', 'no', 'yes');
