addComponent(textField(21, 'old', 20, 0, 100, 1));
addComponent(textField(22, 'abc', 10, 65536, 60, 0));
addComponent(textField(23, '***', 10, 0, 60, 0));
function clear(field) { addString('command ran'); }
addComponent(textField(24, 'x', 10, 0, 60, 0, 'k'));
command('k', 'Clear', 'clear');
